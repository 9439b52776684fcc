/*
 * Shows one ProductModel with the display behaviour of TipDetailViewFragment, which receives the
 * model through its constructor.
 */
package th.co.zenneren.acnezonefinder.Product;

import android.annotation.SuppressLint;

import th.co.zenneren.acnezonefinder.Tip.TipDetailViewFragment;

/**
 * Shows one product in the tip detail layout.
 */
public class ProductDetailViewFragment extends TipDetailViewFragment {

    public ProductDetailViewFragment() {
    }

    @SuppressLint("ValidFragment")
    public ProductDetailViewFragment(ProductModel data) {
        super(data);
    }
}
