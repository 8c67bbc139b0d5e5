// Stand-in for the JSR-229 payment module, a billing service that is not rebuilt: it answers unpaid.
package javax.microedition.payment;

public interface TransactionRecord {
    int TRANSACTION_SUCCESSFUL = 0;
    int TRANSACTION_REJECTED = 2;

    int getState();

    int getFeatureID();
}
