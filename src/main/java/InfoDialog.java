/*
 * Sums points and faces over every component of the open model and shows them, with the component,
 * group and texture counts, in an OK-only message box.
 */
import java.awt.Frame;

/**
 * View > Model Info: the open model's figures in a message box.
 */
class InfoDialog extends MessageBox {

	public InfoDialog(Frame f) {
		// getInfo is static because an argument to super cannot use the object still under
		// construction.
		super(f, "Model Info", getInfo(), 0);
	}

	static String getInfo() {
		BBModelGroup g = CarEdImpl.grp;
		if (g == null)
			return "No model is open";
		int nv = 0, nf = 0;
		for (int i = 0; i < g.vObjects.size(); i++) {
			BBModelObject o = (BBModelObject) g.vObjects.elementAt(i);
			nv += o.vVerts.size();
			nf += o.vFaces.size();
		}
		return "Model: " + g.carName + "\nComponents: " + g.vObjects.size() + "\nPoints: " + nv + "\nFaces: " + nf
				+ "\nGroups: " + g.vGroups.size() + "\nTextures: " + ASCObjectEd.aoe.vMats.size();
	}
}
