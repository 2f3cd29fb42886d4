/**
 * Vertex copying another vertex's position and owner, starting at texture 0.
 */
class BBModelTextureVertex extends BBModelVertex
{
	float tx, ty;
	int texture;
	
	public BBModelTextureVertex (BBModelVertex v)
	{
		x = v.x; y = v.y; z = v.z;
		o = v.o;
		texture = 0;
	}

}
