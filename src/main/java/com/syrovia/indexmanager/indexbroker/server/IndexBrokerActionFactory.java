/*
 * Registers the field-update and command handlers, which SocketServerMain passes to the JSON
 * server.
 */
package com.syrovia.indexmanager.indexbroker.server;

import com.syrovia.indexmanager.indexbroker.Work.Commander.CommandHandler;
import com.syrovia.indexmanager.indexbroker.Work.FieldUpdate.FieldUpdateHandler;
import com.syrovia.nrpc.AbstractHandlers;

public class IndexBrokerActionFactory extends AbstractHandlers  {
	public IndexBrokerActionFactory() {
		registerHandler(new FieldUpdateHandler());
		registerHandler(new CommandHandler());
	}
}
