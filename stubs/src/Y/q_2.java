package Y;

import java.util.List;

/** Stand-in for Play Billing's ProductDetailsResponseListener. */
public interface q_2 {
    void onProductDetailsResponse(i_2 billingResult, List<n_2> productDetailsList);
}
