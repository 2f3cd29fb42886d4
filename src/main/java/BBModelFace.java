/*
 * Holds one triangle as three vertex indices plus a normal vector. A face can be built from
 * indices or parsed from a "keyword a b c" text line. `getBlueprint` writes the same form, so its
 * output parses back. `invertNormal` reverses the winding, and every constructor that sets indices
 * calls `recalculateNormal`.
 */
import java.util.StringTokenizer;

import javax.vecmath.Vector3f;

// Triangle face referencing three vertex indices
class BBModelFace
{
    /**
     * Indices into the owning object's vertex list, not vertex objects.
     */
    int a, b, c;
    Vector3f normal;
    public BBModelFace()
    {
        a = 0;
        b = 0;
        c = 0;
        normal = new Vector3f(0, 0, 0);
    }
    public BBModelFace(int a, int b, int c)
    {
        super();
        this.a = a;
        this.b = b;
        this.c = c;
        recalculateNormal();
    }
    public BBModelFace(String text)
    {
        // Needs a keyword and then three space-separated integers. Too few tokens throws
        // `NoSuchElementException`, a non-number throws `NumberFormatException`, and extra tokens
        // are ignored.
        StringTokenizer st = new StringTokenizer(text, " ");
        String token = st.nextToken(); // skip the "Face" keyword
        token = st.nextToken();
        this.a = Integer.parseInt(token);
        token = st.nextToken();
        this.b = Integer.parseInt(token);
        token = st.nextToken();
        this.c = Integer.parseInt(token);
        recalculateNormal();
    }
    public Object clone()
    {
        // The normal is copied component by component, so the clone does not share its vector with
        // this face.
        BBModelFace bmf = new BBModelFace(this.a, this.b, this.c);
        bmf.normal = new Vector3f(this.normal.x, this.normal.y, this.normal.z);
        return bmf;
    }
    public String getBlueprint()
    {
        // Uses the same layout the text constructor parses, ending with CRLF.
        return "Face " + this.a + " " + this.b + " " + this.c + "\r\n";
    }
    // Swaps two vertices of the face so it faces the opposite direction
    public void invertNormal()
    {
        // Swapping `b` and `c` reverses the winding order while `a` stays first.
        int tmp = this.b;
        this.b = this.c;
        this.c = tmp;
        recalculateNormal();
    }
    public void recalculateNormal()
    {
        normal = new Vector3f(0, 0, 0);
    }
}
