package recursos;

import com.koushikdutta.urlimageviewhelper.IImage;

import java.io.Serializable;

/**
 * Serializable holder of an image identifier and its modified value, both kept as strings and
 * exposed to the image helper library through IImage.
 */
public class Image implements Serializable, IImage {
	private String ImageID;
	private String Modified;
	
	public String getImageID() {
		return ImageID;
	}
	
	public void setImageID(String imageID){
		this.ImageID = imageID;
	}
	
	public String getModified(){
		return this.Modified;
	}
	public void setModified(String modified) {
		this.Modified = modified;
	}
}
