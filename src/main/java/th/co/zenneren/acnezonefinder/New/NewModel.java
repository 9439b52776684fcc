/*
 * A TipModel under another type name, adding no fields or behaviour.
 */
package th.co.zenneren.acnezonefinder.New;

import th.co.zenneren.acnezonefinder.Tip.TipModel;

public class NewModel extends TipModel {
}
