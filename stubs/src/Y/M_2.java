package Y;

/** Stand-in for Play Billing's table of fixed results. */
public final class M_2 {
    /** SERVICE_DISCONNECTED. */
    public static final i_2 k = new i_2(-1, "Service connection is disconnected.");
    /** DEVELOPER_ERROR. */
    public static final i_2 f = new i_2(5, "Invalid product type.");

    private M_2() {
    }
}
