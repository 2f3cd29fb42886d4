// A model vertex that also carries texture coordinates and a texture index
class BBModeTextureVertex extends BBModelVertex
{
    float textureU, textureV;
    int texture;

    /**
     * Copies position and owning object. textureU, textureV and texture stay 0.
     */
    public BBModeTextureVertex(BBModelVertex source)
    {
        super();
        this.x = source.x;
        this.y = source.y;
        this.z = source.z;
        this.o = source.o;
    }
}
