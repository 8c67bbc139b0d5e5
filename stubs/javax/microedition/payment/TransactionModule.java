// Stand-in for the JSR-229 payment module, a billing service that is not rebuilt: it answers unpaid.
// Only a test's own call to setPaid makes it answer paid.
package javax.microedition.payment;

public class TransactionModule {
    private static boolean paid;
    private TransactionListener listener;
    private int transactions;

    public TransactionModule(Object midlet) {
    }

    public static void setPaid(boolean answer) {
        paid = answer;
    }

    public void setListener(TransactionListener listener) {
        this.listener = listener;
    }

    /**
     * Calls the listener before returning, while JSR-229 reports later.
     */
    public int process(final int featureID, String title, String description) {
        final int state = paid ? TransactionRecord.TRANSACTION_SUCCESSFUL : TransactionRecord.TRANSACTION_REJECTED;
        listener.processed(new TransactionRecord() {
            public int getState() {
                return state;
            }

            public int getFeatureID() {
                return featureID;
            }
        });
        return ++transactions;
    }
}
