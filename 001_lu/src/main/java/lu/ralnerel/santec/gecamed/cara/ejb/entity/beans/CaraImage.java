/*
 * Maps one image record of table image in schema cara to a JPA entity holding raw bytes, a
 * thumbnail and identifying UIDs. Four named queries read these records by study UID, and the
 * string constants repeat their names so callers can pass them to the entity manager instead of
 * literals.
 */
package lu.ralnerel.santec.gecamed.cara.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

@NamedQueries({
	// All four queries filter on studyInstUID even though their parameter is called imageID; since
	// images of one study share that UID, a lookup can match several rows, and getImageNrForID
	// counts them.
	@NamedQuery(name="findImageByID",                query="SELECT OBJECT(o) FROM CaraImage o WHERE o.studyInstUID = :imageID"),
	@NamedQuery(name="getImageNrForID",              query="SELECT COUNT(o.id) FROM CaraImage o WHERE o.studyInstUID = :imageID"),
	@NamedQuery(name="findThumbByID",                query="SELECT o.thumbnail FROM CaraImage o WHERE o.studyInstUID = :imageID"),
	@NamedQuery(name="findInfoByID",                 query="SELECT o.size, o.rows, o.cols FROM CaraImage o WHERE o.studyInstUID = :imageID") 
	})
@Entity
@Table(name = "image", schema = "cara")
public class CaraImage extends GECAMedEntityBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	// Each constant must equal the name given in its NamedQuery; changing one without the other
	// makes the lookup fail at run time.
	public final static String findImageByID                = "findImageByID";
	public final static String findThumbByID                = "findThumbByID";
	public final static String getImageNrForID              = "getImageNrForID";
	public final static String findInfoByID                 = "findInfoByID";

	private byte[] data;
	private byte[] thumbnail;

	private String mediaStorageSOPInstUID;
	private String studyInstUID;    // identically for images of one study
	private String seriesInstUID;   // unique identifier for a series
	private String sopInstUID;
	private String imageNumber;
	// Size and dimensions are held as strings, as their columns are mapped, so callers must parse
	// them before any arithmetic or comparison by value.
	private String size;
	private String cols;
	private String rows;
	

	/**
	 * @return the data
	 */
	@Column( name = "data" )
	public byte[] getData() {
		return data;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	@Column( name = "image_number" )
	public String getImageNumber() { 
		return imageNumber;
	}
	public void setImageNumber(String in) {
		imageNumber = in;
	}

	@Column( name = "media_storage_sop_inst_uid" )
	public String getMediaStorageSOPInstUID() {
		return mediaStorageSOPInstUID;
	}
	public void setMediaStorageSOPInstUID(String in) {
		mediaStorageSOPInstUID = in;
	}

	@Column( name = "series_inst_uid" )
	public String getSeriesInstUID() {
		return seriesInstUID;
	}
	public void setSeriesInstUID(String in) {
		seriesInstUID = in;
	}

	@Column( name = "sop_inst_uid" )
	public String getSopInstUID() {
		return sopInstUID;
	}
	public void setSopInstUID(String in) {
		sopInstUID = in;
	}

	@Column( name = "study_inst_uid" )
	public String getStudyInstUID() {
		return studyInstUID;
	}
	public void setStudyInstUID(String in) {
		studyInstUID = in;
	}
	
	@Column( name = "thumbnail" )
	public byte[] getThumbnail() {
		return thumbnail;
	}
	
	public void setThumbnail(byte[] thumb ) {
		thumbnail = thumb;
	}

	@Column( name = "cols" )
	public String getCols() {
		return cols;
	}
	
	public void setCols(String cols ) {
		this.cols = cols;
	}

	@Column( name = "rows" )
	public String getRows() {
		return rows;
	}
	
	public void setRows(String rows ) {
		this.rows = rows;
	}

	@Column( name = "size" )
	public String getSize() {
		return size;
	}
	
	public void setSize( String size ) {
		this.size = size;
	}
}
