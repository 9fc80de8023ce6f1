/*
 * Saves each UserTicketDb that DBFlow hands to processModel by calling
 * DbHelper.saveUserTicketHelper, always with false as the second argument; unlike the album and
 * playable transactions, it takes no options.
 */
package com.alsatia.encore.storage.dbflow.transactions;

import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.models.UserTicketDb;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelInfo;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelTransaction;

public class SaveUserTicketTransaction extends ProcessModelTransaction<UserTicketDb> {
    public SaveUserTicketTransaction(ProcessModelInfo<UserTicketDb> ProcessModelInfo) {
        super(ProcessModelInfo);
    }

    @Override
    public void processModel(UserTicketDb ticket) {
        DbHelper.saveUserTicketHelper(ticket, false);
    }
}
