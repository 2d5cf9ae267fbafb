/*
 * One instance is shared between the pages and CtripInvoiceManager, whose callbacks overwrite all
 * three fields after each request.
 */
package ctrip.android.personinfo.invoice.model;

import ctrip.business.cache.CacheBean;
import ctrip.business.other.model.CustomerUserInvoiceModel;

import java.util.ArrayList;

/**
 * The invoice title pages' data: the member's titles, and the outcome of the last request
 * (isExecuteSuccess, and result, the server's message).
 */
public class InvoiceTitleManagerCacheBean extends CacheBean {

    public boolean isExecuteSuccess = false;
    public String result = "";
    public ArrayList<CustomerUserInvoiceModel> invoiceTitleList = new ArrayList<CustomerUserInvoiceModel>();

    public InvoiceTitleManagerCacheBean() {
    }

    @Override
    public void clean() {
        // Resets to the constructor defaults.
        isExecuteSuccess = false;
        result = "";
        // Assigns a new list rather than clearing the old one, so anyone still holding the old
        // list keeps its entries.
        invoiceTitleList = new ArrayList<CustomerUserInvoiceModel>();
    }
}
