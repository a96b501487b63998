package Y;

import java.util.List;

/** Stand-in for Play Billing's ProductDetails: {@code c} the product id, {@code h} the subscription offers. */
public class n_2 {
    public final String c;
    public final List<Object> h;
    private final String type;
    private final m offer;

    public n_2(String c, String type, m offer) {
        this.c = c;
        this.type = type;
        this.offer = offer;
        this.h = null;
    }

    /** The one-time purchase offer. */
    public m a() {
        return offer;
    }

    /** The product type. */
    public String d() {
        return type;
    }
}
