// Stand-in for the JSR-229 payment module, a billing service that is not rebuilt: it answers unpaid.
package javax.microedition.payment;

public interface TransactionListener {
    void processed(TransactionRecord record);
}
