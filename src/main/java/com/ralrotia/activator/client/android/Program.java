/*
 * Holds a program definition read from an XML file, with an ordered list of steps that each carry
 * a Survey, and writes captured step results back out as new XML files. load reads the attributes
 * of the first Program element, then builds a ProgramStep for each ProgramStep element in document
 * order and appends it through addProgramStep. save writes one step's capture under a
 * CapturedProgramStep root and hands the open serializer to Survey.save for the body. The static
 * URL helpers and parseResponse support calls to the service whose base URL comes from
 * ApplicationEx.instance.
 */
package com.ralrotia.activator.client.android;

import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

public class Program 
{
	private static final String TAG = "Program";
	/**
	 * Element and attribute names that load reads from the program definition file.
	 */
	private static final String PROGRAM = "Program";
	private static final String PROGRAM_STEP = "ProgramStep";
	private static final String SURVEY = "Survey";
	private static final String NAME = "name";
	private static final String ID = "id";
	private static final String LICENSE_ID = "licenseID";
	private static final String LOGO = "logo";
	private static final String CULTURE = "culture";
	private static final String WORKFLOW_TYPE = "workFlowType";
	private static final String STEP = "programStep";
	private static final String AUTO_UPLOAD = "autoUpload";

	/**
	 * Root element and attribute names that save writes for a captured step.
	 */
	private static final String XML_ROOT = "CapturedProgramStep";
	private static final String XML_SURVEY_ID = "surveyID";
	private static final String XML_DATE_CAPTURED = "dateCaptured";
	private static final String XML_LICENSE_ID = "licenseID";
	private static final String XML_USER_ID = "userID";
	private static final String XML_DEVICE_CODE = "deviceCode";
	private static final String XML_CULTURE = "culture";
	private static final String XML_PROGRAM_ID = "programID";
	private static final String XML_STEP_NUMBER = "stepNumber";
	private static final String XML_CONSUMER_ID = "consumerID";

	private int mId;
	private int mLicenseId;
	private int mWorkFlowType;
	private String mName;
	private String mLogo;
	private String mCulture;
	/**
	 * Steps in the order they were added, which for load is document order; getProgramSteps
	 * returns this same list object, so callers that change it change the program.
	 */
	private ArrayList<ProgramStep> mProgramSteps = new ArrayList<ProgramStep>();
	
	public Program (int id, String name, int licenseId, String logo, String culture, int workFlowType)
	{
		mId = id;
		mName = name;
		mLicenseId = licenseId;
		mLogo = logo;
		mCulture = culture;
		mWorkFlowType = workFlowType;
	}

	public int getId() {
		return mId;
	}
	
	public String getName() {
		return mName;
	}

	public int getLicenseId() {
		return mLicenseId;
	}

	public String getLogo() {
		return mLogo;
	}

	public String getCulture() {
		return mCulture;
	}

	public int getWorkFlowType() {
		return mWorkFlowType;
	}

	public ArrayList<ProgramStep> getProgramSteps() 
	{
		return mProgramSteps;
	}
	
	/**
	 * Linear search that returns the first step whose name equals step exactly (compareTo of 0, so
	 * case-sensitive), or null when none matches; a null step makes compareTo throw.
	 */
	public ProgramStep getProgramStep(String step)
	{
		for (ProgramStep programStep : mProgramSteps) 
		{
			if (programStep.getName().compareTo(step) == 0)
			{
				return programStep;
			}
		}
		return null;
	}

	public void addProgramStep(ProgramStep programStep)
	{
		mProgramSteps.add(programStep);
	}

	/**
	 * Builds a Program from the XML file at the given path, or returns null if anything fails. A
	 * missing file, a parse error, a missing required attribute (getNamedItem returns null, so
	 * getNodeValue throws) or non-numeric id text all end in the catch block.
	 */
	public static Program load(String file)
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();        
		Program program = null;
		FileInputStream fis = null;
		try {
			// Get a file and convert to a stream
			File f = new File (file);
	        Log.i(TAG, "parse: File=" + file);

	        // Setup the document parser        
	        fis = new FileInputStream(f);
	        Document doc = dbf.newDocumentBuilder().parse(fis);

	        // Get program information
			NodeList xmlProgram = doc.getElementsByTagName(PROGRAM);
			// item(0) is null when the document has no Program element, so the next line throws
			// and load returns null.
			Node xmlItem = xmlProgram.item(0);
			NamedNodeMap map = xmlItem.getAttributes();
			int id = Integer.parseInt(map.getNamedItem(ID).getNodeValue());
			String name = map.getNamedItem(NAME).getNodeValue();
			int licenseId = Integer.parseInt(map.getNamedItem(LICENSE_ID).getNodeValue());
			String logo = map.getNamedItem(LOGO).getNodeValue();
			String culture = map.getNamedItem(CULTURE).getNodeValue();
			int workFlowType = Integer.parseInt(map.getNamedItem(WORKFLOW_TYPE).getNodeValue());
			program = new Program(id, name, licenseId, logo, culture, workFlowType);

			// Get all program steps
			NodeList xmlProgramSteps = doc.getElementsByTagName(PROGRAM_STEP);
			int size = xmlProgramSteps.getLength();
			for (int i=0; i<size; i++)
			{
				Node xmlProgramStep = xmlProgramSteps.item(i);
				map = xmlProgramStep.getAttributes();
				int id1 = Integer.parseInt(map.getNamedItem(ID).getNodeValue());
				int workFlowType1 = Integer.parseInt(map.getNamedItem(WORKFLOW_TYPE).getNodeValue());
				String name1 = map.getNamedItem(NAME).getNodeValue();
				int step = Integer.parseInt(map.getNamedItem(STEP).getNodeValue());
				// Auto upload defaults to true unless explicitly "false"
				Node autoItem = map.getNamedItem(AUTO_UPLOAD);
				// Any value other than the exact string false, such as False or no, counts as
				// true.
				boolean autoUpload = autoItem != null? (autoItem.getNodeValue().compareTo("false") != 0) : true;
				
				// Get the survey for this program step
				Element elm = (Element) xmlProgramStep;
				// getElementsByTagName searches all descendants, so the first Survey anywhere
				// under this step is used, and Survey.load gets null when the step has none.
				NodeList xmlSurvey = elm.getElementsByTagName(SURVEY);
				Survey survey = Survey.load(xmlSurvey.item(0));
				
				ProgramStep programStep = new ProgramStep(id1, name1, workFlowType1, step, survey, autoUpload);
				program.addProgramStep(programStep);
			}		
		}
		catch (Exception ex) {
			Log.e(TAG, ex.toString());
			program = null;
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return program;
	}
	
	/**
	 * Writes one captured step to a new file and returns its path, or null if creating or writing
	 * throws. The name joins the device code and the current time in milliseconds, e.g. device D1
	 * at time 1234 gives PROGRAM_BUCKET_NAME/D1-1234.xml. Two saves from one device in the same
	 * millisecond get the same name, and the second stream overwrites the first file.
	 */
	public String save(ProgramStep programStep, Survey survey, String location, String deviceCode, String consumerId)
	{
		String fileName = null;
		long time = System.currentTimeMillis();
		fileName = ApplicationEx.PROGRAM_BUCKET_NAME + "/" + deviceCode + "-" + time + ".xml";
		File myFile = new File(fileName);
		FileOutputStream fOut = null;
		try {
			myFile.createNewFile();
		    fOut = new FileOutputStream(myFile);
		    XmlSerializer serializer = Xml.newSerializer();
		    serializer.setOutput(fOut, "UTF-8");
		    serializer.startDocument(null, Boolean.valueOf(true));
		    serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag(null, XML_ROOT);
			serializer.attribute(null, XML_SURVEY_ID, String.valueOf(programStep.getId()));
			// The same time value feeds both the file name and dateCaptured, so the two always
			// agree.
			serializer.attribute(null, XML_DATE_CAPTURED, ApplicationEx.getDate(time));
			serializer.attribute(null, XML_LICENSE_ID, String.valueOf(mLicenseId));
			serializer.attribute(null, XML_USER_ID, location);
			serializer.attribute(null, XML_DEVICE_CODE, deviceCode);
			// Prefers the survey's current culture and falls back to its default culture when that
			// is null.
			if (survey.getCurrentCulture() != null)
				serializer.attribute(null, XML_CULTURE, survey.getCurrentCulture());
			else
				serializer.attribute(null, XML_CULTURE, survey.getCulture());
			serializer.attribute(null, XML_PROGRAM_ID, String.valueOf(mId));
			serializer.attribute(null, XML_STEP_NUMBER, String.valueOf(programStep.getProgramStep()));
			serializer.attribute(null, XML_CONSUMER_ID, consumerId);
			// Survey.save writes its content as children of the still-open root element, so it
			// must run between startTag and endTag.
			survey.save(serializer, location, deviceCode);
			serializer.endTag(null, XML_ROOT);
		    serializer.endDocument();
		    serializer.flush();
		    fOut.close();

		} catch (Exception e) {
			Log.e("Program", "saveSurvey(): " + e.toString());
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			return null;
		}

		return fileName;
	}
		
	/**
	 * Every service URL is built by appending a fixed path to this base, which is read from
	 * ApplicationEx.instance on each call.
	 */
	private static String getBaseUrl()
	{
		return ApplicationEx.instance.getServiceJsonURL();
	}
	
	public static String getVerifyEventProgramUrl()
	{
		return getBaseUrl() + "/consumer/status";
	}
	
	public static String getInstantWinUrl()
	{
		return getBaseUrl() + "/prizing/instantwinner";
	}
	
	public static String getPrizeInventoryUrl()
	{
		return getBaseUrl() + "/prizing/prize";
	}
	
	public static String getPrizeDisplayTemplateResultUrl()
	{
		return getBaseUrl() + "/prizing/prizedisplay";
	}
	
	public static String getConsumerInfoDisplayUrl()
	{
		return getBaseUrl() + "/consumer/display";
	}
	
	public static String getConsumerPhoto()
	{
		return getBaseUrl() + "/consumer/images";
	}
	
	public static String getVerifyRegistration()
	{
		return getBaseUrl() + "/consumer/verify"; 
	}
	
	// Returns the value of the first <int> element in the XML response, or -1 on failure
	public static int parseResponse(String response)
	{
	    // Example: <result><int>7</int></result> yields 7. A missing int element, an empty one or
	    // non-numeric text throws and yields -1, so a real -1 in the response cannot be told apart
	    // from a failure.
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();        
	    
	    try {
		    // Setup the document parser        
		    Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(response)));

			NodeList xmlProgram = doc.getElementsByTagName("int");
			Node xmlItem = xmlProgram.item(0);
			return Integer.parseInt(xmlItem.getFirstChild().getNodeValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return -1;
	}
}
