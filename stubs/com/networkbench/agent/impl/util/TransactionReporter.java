/*
 * Stand-in for com.networkbench.agent.impl.util.TransactionReporter of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * The agent's request upload; nothing is uploaded here.
 */
package com.networkbench.agent.impl.util;

import com.networkbench.agent.impl.api.data.TransactionData;
import com.networkbench.agent.impl.report.data.TransactionDataImpl;

public class TransactionReporter {

    public static void addTransaction(TransactionData transactionData, TransactionDataImpl record) {
    }
}
