/*
 * The one-time setup stores three studies, two images with the same study UID and one medical info
 * record. Each test then runs a named query through the entity store with a single parameter and
 * checks result counts and fields.
 */
package lu.ralnerel.santec.gecamed.cara;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import lu.ralnerel.santec.gecamed.cara.ejb.entity.beans.CaraImage;
import lu.ralnerel.santec.gecamed.cara.ejb.entity.beans.MedicalInfo;
import lu.ralnerel.santec.gecamed.cara.ejb.entity.beans.Study;
import lu.ralnerel.santec.gecamed.core.utils.ManagerFactory;
import lu.ralnerel.santec.gecamed.testutils.EntityStore;
import lu.ralnerel.santec.gecamed.testutils.EntityStoreBean;
import lu.ralnerel.santec.gecamed.testutils.Container;

/** The persistence unit and the CARA queries in the embedded container, on an in-memory H2. */
class CaraTest
{
	/**
	 * Entity store bean handle, shared by all tests; its rows are written once and never changed.
	 */
	static EntityStore cara;

	@BeforeAll
	static void startContainer() throws Exception
	{
		Container.start();
		cara = (EntityStore) ManagerFactory.getRemote(EntityStoreBean.class);

		// The dates in milliseconds rise from 1.0e12 to 1.1e12 to 1.2e12. For patient 7, ACC-2 is
		// therefore newer than ACC-1 and must come first.
		cara.store(study(7, "ACC-1", "DICOM-1", new Date(1000000000000L)));
		cara.store(study(7, "ACC-2", "DICOM-2", new Date(1100000000000L)));
		cara.store(study(8, "ACC-3", "DICOM-3", new Date(1200000000000L)));
		// Two images share UID "1.2.3", so the lookup, count, thumbnail and info queries each find
		// 2 rows for it.
		cara.store(image("1.2.3", new byte[] { 1, 2 }, "512", "256", "128"));
		cara.store(image("1.2.3", new byte[] { 3 }, "512", "256", "128"));
		MedicalInfo info = new MedicalInfo();
		info.setPatientID(7);
		info.setAllergies("penicillin");
		cara.store(info);
	}

	private static Study study(int patient, String accession, String dicom, Date date)
	{
		Study study = new Study();
		study.setPatientID(patient);
		study.setAccessionNumber(accession);
		study.setDicomIDs(dicom);
		study.setDate(date);
		return study;
	}

	/**
	 * Size, rows and cols are kept as strings; findInfoByID returns them as an Object[] in that
	 * order.
	 */
	private static CaraImage image(String study, byte[] thumbnail, String size, String rows, String cols)
	{
		CaraImage image = new CaraImage();
		image.setStudyInstUID(study);
		image.setThumbnail(thumbnail);
		image.setSize(size);
		image.setRows(rows);
		image.setCols(cols);
		return image;
	}

	@Test
	void studiesByPatientAccessionAndDicomId()
	{
		List<?> studies = cara.query(Study.findStudiesByPatientID, "patientID", 7);
		assertEquals(2, studies.size());
		assertEquals("ACC-2", ((Study) studies.get(0)).getAccessionNumber(), "newest first");
		assertEquals("DICOM-3", ((Study) cara.query(Study.findStudiesByAccesionNumber, "accessionNumber", "ACC-3").get(0)).getDicomIDs());
		assertEquals(1, cara.query(Study.findStudyByDicomID, "dicomID", "DICOM-1").size());
		assertTrue(cara.query(Study.findStudyByDicomID, "dicomID", "none").isEmpty());
	}

	@Test
	void imagesCountThumbnailsAndSizes()
	{
		assertEquals(2, cara.query(CaraImage.findImageByID, "imageID", "1.2.3").size());
		// The count comes back as a Number of unspecified type, so it is compared through
		// longValue.
		assertEquals(2L, ((Number) cara.query(CaraImage.getImageNrForID, "imageID", "1.2.3").get(0)).longValue());
		assertEquals(2, cara.query(CaraImage.findThumbByID, "imageID", "1.2.3").size());
		Object[] info = (Object[]) cara.query(CaraImage.findInfoByID, "imageID", "1.2.3").get(0);
		assertArrayEquals(new Object[] { "512", "256", "128" }, info);
	}

	@Test
	void medicalInfoByPatient()
	{
		List<?> infos = cara.query(MedicalInfo.findMedicalInfoByPatientID, "patientID", 7);
		assertEquals(1, infos.size());
		assertEquals("penicillin", ((MedicalInfo) infos.get(0)).getAllergies());
		// Patient 8 has a study but no medical info, so the query returns an empty list.
		assertTrue(cara.query(MedicalInfo.findMedicalInfoByPatientID, "patientID", 8).isEmpty());
	}
}
