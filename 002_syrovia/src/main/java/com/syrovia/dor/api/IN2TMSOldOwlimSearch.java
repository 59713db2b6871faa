/*
 * Selects the "OwlimOldSearch" function of the TMSSearch base; newQuery reinitialises and then
 * reapplies that name. Its setters map onto request fields: max results per node goes into the
 * result count, depth into the max level, and the main toggle into the toggle name. getTopicRank
 * returns the raw response XML.
 */
package com.syrovia.dor.api;

import com.syrovia.dor.api.common.TMSSearch;

public class IN2TMSOldOwlimSearch extends TMSSearch {

        public IN2TMSOldOwlimSearch() {
                newQuery();
        }

        public void newQuery() {
                init();
                setSearchMethod();
        }

        public boolean analyzeDocument() {
                return searchDocument();
        }

        @Override
        protected void setSearchMethod() {
                super.setSearchFunctionName("OwlimOldSearch");
        }

        public void setMaxByNode(int cnt) {
                requestData.setResultCount(cnt);
        }
        /**
         * Unlike the other setters, this one has its own request field for the per-cluster
         * document limit.
         */
        public void setMaxDocByClust(int cnt) {
                requestData.setMaxDocByClust(cnt);
        }

        public void setDepth(int level) {
                requestData.setMaxLevel(level);
        }

        public void setMainToggle(String ToggleName) {
                requestData.setToggleName(ToggleName);
        }

        public String getTopicRank() {
                return getResponseXML();
        }
}
