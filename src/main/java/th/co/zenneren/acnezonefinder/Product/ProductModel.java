/*
 * A TipModel under the product name, with nothing added or changed.
 */
package th.co.zenneren.acnezonefinder.Product;

import th.co.zenneren.acnezonefinder.Tip.TipModel;

public class ProductModel extends TipModel {
}
