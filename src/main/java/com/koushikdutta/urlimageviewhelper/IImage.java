/*
 * Exposes an image's ID and its modification value as strings, both readable and settable.
 */
package com.koushikdutta.urlimageviewhelper;

public interface IImage
{
	public String getImageID();
	public String getModified();
	
	public void setImageID(String imageID);
	public void setModified(String modified);
}
