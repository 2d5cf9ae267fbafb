// Stand-in for the analytics SDK's com.ctrip.ubt.mobile.Environment (the maker's UBT agent,
// served by no registry): the collector environment the agent is set up for.
package com.ctrip.ubt.mobile;

public enum Environment {
    DEV,
    PRD
}
