/*
 * Declares how a function name becomes a worker, how its ownership by a server role and background
 * mode are decided, and how a one-character code maps to a name. WorkAdapterWrapper uses every
 * lookup.
 */
package com.syrovia.WorkDefine;

public abstract class WorkerFromNameFactory {
	public abstract WorkAdapter getWorkerFromName(String FunctionName);
	public abstract boolean isMyFunction(String ServerRole, String FunctionName);
	public abstract boolean isBackGroudFunction(String FunctionName);
	public abstract String getFunctionNameFromCode(char FunctionCode);
	
	public static boolean isSearchFunction(String FunctionName) {
		// Exact, case-sensitive match against seven fixed names; any other name returns false, and
		// a null name throws.
		if (FunctionName.equals("GeneralSearch") == true || 
				FunctionName.equals("GeneralIndexQuery") == true ||
				FunctionName.equals("NEWCluster") == true ||
				FunctionName.equals("OwlimOldSearch") == true || 
				FunctionName.equals("OwlimNewSearch") == true ||		
				FunctionName.equals("NETopicRank") == true|| 
				FunctionName.equals("SubjectSearch") == true){
			return true;
		}
		return false;
	}
}
