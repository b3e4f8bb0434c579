package com.ralrotia.activator.client.android;

import com.ralrotia.activator.client.android.languages.Language;
import com.ralrotia.activator.client.android.languages.LanguageSpecificPrompt;
import com.ralrotia.activator.client.android.languages.LanguageSpecificResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This is the base class for all of the Activator prompts.
 */
public class Prompt implements Serializable
{
	// Prompt type constants.
	public final static int QUESTION				= 1;
	/**
	 * Type codes are compared with mType as plain ints, so each value must stay unique. 14 and 63
	 * are not assigned in this list.
	 */
	public final static int EMAIL					= 2;
	public final static int PHONE_NUMBER			= 3;
	public final static int STATE					= 4;
	public final static int ZIP						= 5;
	public final static int PHOTO					= 6;
	public final static int FIRST_NAME				= 7;
	public final static int LAST_NAME				= 8;
	public final static int ADDRESS					= 9;
	public final static int CITY					= 10;
	public final static int CODE					= 11;
	public final static int SIGNATURE				= 12;
	public final static int DATA_OVERLAY			= 13;
	public final static int LANDING_PAGE			= 15;
	public final static int PHOTO_PRINT				= 16;
	public final static int INSTANT_WIN				= 17;
	public final static int PROGRAM_VERIFICATION	= 18;
	public final static int QUIZ_QUESTION			= 19;
	public final static int COIN_TOSS				= 20;
	public final static int LAUNCH_APP				= 21;
	public final static int QUIZ_COMPUTATION		= 22;
	public final static int QUIZ_SCORE_DISPLAY		= 23;
	public final static int STATEMENT				= 24;
	public final static int DATE					= 25;
	public final static int SHAKE					= 26;
	public final static int DRIVERS_LICENSE_SCAN	= 27;
	public final static int BLUETOOTH_SCAN			= 28;
	public final static int FLASH					= 29;
	public final static int VIDEO					= 30;
	public final static int HTML					= 31;
    public final static int NOTIFICATION            = 32;
    public final static int LANGUAGE                = 33;
    public final static int CONSUMER_INFO           = 34;
    public final static int CONSUMER_INFO_DISPLAY   = 35;
    public final static int YEAR                    = 36;
	public final static int HTML_FORM               = 37;
	public final static int GENDER                  = 38;
    public final static int COUNTRY                 = 39;
	public final static int PRE_REGISTERED_CONSUMER = 40;
    public final static int GAME_ENTRY              = 41;
	public final static int FORM_TEMPLATE           = 42;
	public final static int VIDEO_CAPTURE           = 43;
	public final static int SURVEY                  = 44;
	public final static int DEVICE_MODEL            = 45;
	public final static int CIRCUIT_AGGREGATE       = 46;
	public final static int VOTE                    = 47;
	public final static int AUGMENTED_REALITY       = 48;
	public final static int ROAM_CREDIT             = 49;
	public final static int FILTER_SCAN             = 50;
	public final static int RANDOM_SELECTION        = 51;
	public final static int ADDRESS_2               = 52;
	public final static int IDTECH_SWIPE            = 53;
	public final static int CHARGE_AMOUNT           = 54;
	public final static int SELECT_APP              = 55;
	public final static int SAVE_MARKER             = 56;
	public final static int CONTENT_OPT_IN          = 57;
	public final static int OPT_IN                  = 58;
	public final static int FACEBOOK                = 59;
	public final static int NFC                     = 60;
	public final static int PRIZE_INVENTORY			= 61;
	public final static int PRIZE_DISPLAY_TEMPLATE  = 62;
    /**
     * These three are declared in descending order. Only the values matter, not their position.
     */
    public final static int BRAND_CONTACT			= 66;
	public final static int CONSUMER_PHOTOS			= 65;
	public final static int ANIMATED_GIF			= 64;
	public final static int COUPON_CODE				= 67;
	public final static int TITLE					= 68;
	public final static int GROUP_SCORE				= 69;
	public final static int INFINITE_SCANNER		= 70;
	public final static int PHOTO_PRINT_COUNT		= 71;
	public final static int DEVICE_ANIMATED_GIF     = 72;
	public final static int SURVEY_COUNT            = 73;

	/**
	 * These defaults hold only for prompts built with the short constructor. The long constructor
	 * overwrites every field it takes.
	 */
	private boolean mConsumerId				= false;
	private String mConsumerAttribute		= null;
	private String mInstantWinKey			= null;
	private boolean mEnd					= false;
	private boolean mBack					= true;
	private String mHintUrl					= null;
	/**
	 * A value of -1 for max length, timeout and result step number is what remains when none is
	 * given.
	 */
	private int mMaxLength					= -1;
	private int mMinLength					= 0;
	private int mTimeout					= -1;
	private int mResultStepNumber			= -1;
	private Object mObjectData				= null;

	/**
	 * Results keyed by result ID. The two lists below keep insertion order, but this map does not.
	 */
	protected Map<Integer, PromptResult> mPromptResults = new HashMap<Integer, PromptResult>();

	// Answer data
	private String mAnswer = null;	
	protected PromptResult mResultAnswer = null;
	/**
	 * Base (unlocalized) result texts, in the order they were added.
	 */
	private ArrayList<String> mPromptResultsArray = new ArrayList<String>();	
	
	// Contains multiple results
	private ArrayList<PromptResult> mPromptResultsList = new ArrayList<PromptResult>();

	// Associate this prompt with a survey when taking a survey
	private Survey mSurvey = null;
	
	// Time when the answer was saved
	protected long mTime = 0;
	
	// Personalized registration flag
	private boolean mEventRegId = false;
	
	// If we're entering a circuit or reward.
	private String mCircuitAttribute = null;
	
	// Marker override option.
	private String mOverride = null;
	
	// Whether or not the score should, if appropriate, display
	private boolean mScoreDisplay = false;
	
	// Used for HTML_FORM prompt types.
	private String mHtmlTag = null;

	// Group score points awarded for a regular prompt.
	private String mGroupPoints = null;
	/**
	 * Shared by both constructors so the five core fields are always set.
	 */
	private void init(int id, int type, String text, int step, boolean required)
	{
		mID = id;
		mType = type;
		mText = text;
		mStepNumber = step;
		mRequired = required;
	}
	
	/**
	 * Creates a Prompt object
	 * @param id The id of the prompt.
	 * @param type The Prompt.XXXX type.
	 * @param text The prompt text.
	 * @param step The step number of the prompt in the circuit.
	 * @param required If the prompt requires an answer
	 */
   	public Prompt(int id, int type, String text, int step, boolean required) 
	{
		init(id, type, text, step, required);
	}

   	/**
   	 * Creates a prompt object
   	 * @param id The id of the prompt.
   	 * @param type The Prompt.XXXX type
   	 * @param text The prompt text.
   	 * @param step The step number of the prompt in the circuit.
   	 * @param required If the prompt requires an answer
   	 * @param image URL of the image
   	 * @param consumerId If this prompt should store the consumer's id.
   	 * @param consumerAttribute The name of the consumer attribute to store the prompt answer in.
   	 * @param instantWinKey instant win association key 
     * @param end If this prompt should signal that it is the end of circuit.  It marks the circuit as complete.
   	 * @param back If the back button should be enabled for the prompt
   	 * @param resultStepNumber The step number to go to if the prompt has multiple results to a prompt answer
   	 * @param hint Hint on the prompt
   	 * @param requiredMsg Error message to show when the prompt is required and the consumer does not enter an answer
   	 * @param maxLength The max length of the answer
   	 * @param minLength The min length of the answer
   	 * @param hintUrl URL of the hint
   	 * @param timeout The max amount of time to answer a prompt.
   	 * @param eventRegId Personalized Registration
   	 * @param circuitAttribute Auto circuit completion attribute
   	 * @param override Marker override option.
	 * @param scoreDisplay If the score should be displayed in a score display prompt.
	 * @param htmlTag If a tag prompt.
	 */
   	public Prompt(final int id, final int type, final String text, final int step, final boolean required, 
   				final String image, final String landscapeImage, final boolean consumerId, final String consumerAttribute, final String instantWinKey, 
   				final boolean end, final boolean back, final int resultStepNumber, 
   				final String hint, final String requiredMsg, final int maxLength, final int minLength, final String hintUrl, final int timeout, final boolean eventRegId,
   				final String circuitAttribute, final String override, final boolean scoreDisplay, final String htmlTag, final String groupPoints) 
	{
		init(id, type, text, step, required);
		mImage = image;
		mConsumerId = consumerId;
		mConsumerAttribute = consumerAttribute;
		mInstantWinKey = instantWinKey;
		mEnd = end;
		mBack = back;
		mResultStepNumber = resultStepNumber;
		mHint = hint;
		mRequiredMsg = requiredMsg;
		mMaxLength = maxLength;
		mMinLength = minLength;
		mHintUrl = hintUrl;
		mTimeout = timeout;
		mEventRegId = eventRegId;
		mCircuitAttribute = circuitAttribute;
		mOverride = override;
		mScoreDisplay = scoreDisplay;
		mHtmlTag = htmlTag;
		mLandscapeImage = landscapeImage;
		mGroupPoints = groupPoints;
	}
	
	/**
	 * Use this function to add results to a multiple choice prompt. 
	 * @param result The result to add.
	 */
	public void addResult(PromptResult result)
	{
		// A second result with the same ID replaces the map entry but is appended to both lists
		// again. In that case getResultCount() is smaller than getResults().length.
		mPromptResults.put(result.getID(), result);
		mPromptResultsArray.add(result.getText());
		mPromptResultsList.add(result);
	}
	
	/**
	 * Prompt type
	 */ 
	private int mType;
	
	/**
	 * Retrieves the type of prompt
	 * @return The prompt type
	 */
	public int getType() { return mType; }

	/**
	 * Contains the text that will be displayed to the consumer.
	 * i.e. SEX
	 */
	private String mText;
	

	// Prompt ID
	private int mID = 0;

	/**
	 * Retrieves the prompt ID.
	 * @return The id of a prompt.
	 */
	public int getID() { return mID; };
	
	/**
	 * The step number in the circuit 
	 */
	private int mStepNumber = 0;
	
	/**
	 * Retrieves the step number of the prompt
	 * @return The step number of a prompt
	 */
	public int getStepNumber() { return mStepNumber; };
	
	/**
	 * Image url
	 */
	private String mImage;
	
   	/**
   	 * Landscape Image url
   	 */
   	private String mLandscapeImage;

	/**
	 * If the prompt requires an answer.
	 */
	private boolean mRequired = true;
	
	/**
     * Retrieves if the prompt requires an answer
     * @return true if the prompt requires an answer.
	 */
	public boolean getRequired() { return mRequired; }
	
	private String mHint; 
	private String mRequiredMsg;
	
	/**
	 * Retrieves if the prompt stores the consumer's id in the consumer attribute
	 * @return true if the prompt stores the consumer's id in the consumer attribute, otherwise false.
	 */
	public boolean getConsumerId() { return mConsumerId; }

	/**
	 * Retrieves the consumer attribute name where the prompt answer is stored
	 * @return The consumer attribute target
	 */
	public String getConsumerAttribute() { return mConsumerAttribute; }

	
	/**
	 * Retrieves the gift prevention key for an instant win.
	 * @return The instant win gift prevention key of the prompt. 
	 */
	public String getInstantWinKey() 
	{ 
		return mInstantWinKey; 
	}

	/**
	 * Retrieves that this is the last prompt in the circuit
	 * @return true if this prompt ends the circuit.
	 */
	public boolean getEnd()
	{
		return mEnd;
	}
	
	
	/**
	 * Is the back button enabled for the prompt.
	 * @return true if the back button is enabled.
	 */
	public boolean getBack()
	{ 
		return mBack;
	}
	
	/**
	 * Used with multiple choice result prompts.
	 * @return The result step number.
	 */
	public int getResultStepNumber()
	{
		return mResultStepNumber;
	}

	
	/**
	 * Retrieves the max length of the prompt answer
	 * @return The maximum length of the prompt
	 */
	public int getMaxLength() { return mMaxLength; }
	
	/**
	 * Retrieves the min length of the prompt answer
	 * @return The min length of the prompt
	 */
	public int getMinLength() { return mMinLength; }
	
	
	
	/**
	 * Returns the timeout for the prompt
	 * @return The prompt timeout.
	 */
	public int getTimeout() { return mTimeout; }
	
	/**
	 * Retrieves when the prompt answer was given.
	 * @return The time the prompt was answered, 0 if no prompt answer was given.
	 */
	public long getTime() { return mTime; }
	
	/**
	 * Set only by the long constructor, otherwise false.
	 */
	public boolean getEventRegId() { return mEventRegId; };
	
	/** CircuitAttribute
	 * Auto completes the circuit using the event circuit pairing for the
	 * consumer attribute entered.
	 * @return The circuit attribute.
	 */
	public String getCircuitAttribute()
	{
		return mCircuitAttribute;
	}
	
	/**
	 * Option to override the default blank marker override.
	 * @return The override option.
	 */
	public String getOverride()
	{
		return mOverride;
	}
	
	/**
	 * If a score value should be displayed.
	 * @return true if the score should be displayed.
	 */
	public boolean getScoreDisplay()
	{
		return mScoreDisplay;
	}
	
	/**
	 * Html form element tag type 
	 * @return The html tag.
	 */
	public String getHtmlTag()
	{
		return mHtmlTag;
	}
	
	/**
	 * May be null, because the short constructor never sets it.
	 */
	public String getGroupPoints()
	{
		return mGroupPoints;
	}
	
	/**
	 * Sets the group points awarded for a prompt.
	 * @param groupPoints
	 */
	public void setGroupPoints(String groupPoints)
	{
		mGroupPoints = groupPoints;
	}
	
	/**
	 * Retrieves the number of results stored in the prompt.  Only used for multiple choice
	 * prompts.
	 * @return The number of answer results.
	 */
	public int getResultCount()
	{
		// Counts distinct result IDs in the map, which can be fewer than the entries in the
		// ordered lists.
		return mPromptResults.size();
	}
	
	/**
	 * Returns the live map. Changes made through it do not reach the two ordered lists.
	 */
	public Map<Integer, PromptResult> getPromptResults()
	{
		return mPromptResults;
	}
	
	/**
	 * Associate this prompt with a survey when executing prompts in a survey.
	 * @param survey
	 */
	public void setSurvey(Survey survey)
	{
		// The localized getters read the language from this survey. With no survey set, they
		// return the base values.
		mSurvey = survey;
	}

	protected Survey getSurvey()
	{
		return mSurvey;
	}
	public PromptResult[] getPromptResultsArray()
	{		
		// Order follows HashMap iteration, not the order results were added. Use getResults() for
		// insertion order.
		PromptResult[] results = new PromptResult[mPromptResults.size()];
		int i = 0;
		for(Map.Entry<Integer, PromptResult> result : mPromptResults.entrySet())
		{
			results[i++] = result.getValue();
		}
		
		return results;
	}
	
	/**
	 * Retrieves if this is a multiple choice prompt object or free form.
	 * @return true if this prompt type contains multiple choice answers, false for a free form prompt.
	 */
	public boolean isMultipleChoice()
	{
		// These two types may carry results but still take a free-form answer.
		if( Prompt.DATE == mType || Prompt.PROGRAM_VERIFICATION == mType )
		{
			return false;
		}
		
		// Check to see if the result array list exists.
		if( mPromptResults.size() > 0 )
		{
			return true;
		}
		
		// Free form prompt
		return false;
	}
	
	/**
	 * Clears the prompt answer(s)
	 */
	public void clear()
	{
		// mTime is left as is, so getTime() still reports the last save after a clear.
		mAnswer = null;
		mResultAnswer = null;
	};
	
	// Attribute types for getLanguageAttribute()
	protected final int ATT_TEXT = 1;
	protected final int ATT_IMAGE = 2;
	protected final int ATT_HINT = 3;
	protected final int ATT_HINT_URL = 4;
	protected final int ATT_REQUIRED_MSG = 5;
	protected final int ATT_LONG_TEXT = 6;
	protected final int ATT_LANDSCAPE_IMAGE = 7;
	
	/**
	 * Retrieves the language specific value from the current selected survey language.
	 * @param attributeType The query type
	 * @return The value of the query type.  null if the query type has no localized data
	 */
	protected String getLanguageAttribute(final int attributeType)
	{
		// Returns null at any missing level so the caller falls back to its base field.
		if( null == mSurvey )
		{
			return null;
		}
		
		Language l = mSurvey.getLanguage();	// Retrieve the current survey languages.
		if( null == l )
		{
			return null;
		}
		
		LanguageSpecificPrompt langPrompt = null;
		langPrompt = l.getPrompt(mID);
		if( null == langPrompt )
		{
			return null;
		}
		String text = null;
		// An unknown attribute type leaves text null, which also makes the caller fall back.
		switch(attributeType)
		{
		case ATT_TEXT:
			text = langPrompt.getText();
			break;

		case ATT_IMAGE:
			text = langPrompt.getImage();
			break;
			
		case ATT_HINT:
			text = langPrompt.getHint();
			break;
			
		case ATT_HINT_URL:
			text = langPrompt.getHintUrl();
			break;
			
		case ATT_REQUIRED_MSG:
			text = langPrompt.getRequiredMsg();
			break;

		case ATT_LONG_TEXT:
			text = langPrompt.getLongText();
			break;
		case ATT_LANDSCAPE_IMAGE:
			text = langPrompt.getLandscapeImage();
			break;
		}
		
		return text;
	}
	
	/**
	 * Retrieves the text which may be localized if the survey language is different than the base prompt
	 * country culture.
	 * @return The text, localized or standard.
	 */
	public String getText()
	{
		String text = null;
		
		// Check the survey to see if we support a language other than the default.
		text = getLanguageAttribute(ATT_TEXT);
		// Only a null localized value falls back. Any non-null localized value wins.
		if( null == text )
		{
			text = mText;	// Return the base prompt text.
		}
		return text;
	}
	
	/**
	 * Retrieves the text which may be localized if the survey language is different than the base prompt
	 * country culture.
	 * @return The hint, localized or standard.
	 */
	public String getHint()
	{
		String text = null;
		
		// Check the survey to see if we support a language other than the default.
		text = getLanguageAttribute(ATT_HINT);
		if( null == text )
		{
			text = mHint;	// Return the base prompt text.
		}
		return text;
	}
		
	/**
	 * Uses the same localized-first lookup as getText(), as do the required message, image and
	 * landscape image getters below.
	 */
	public String getHintUrl()
	{
		String text = null;
		
		// Check the survey to see if we support a language other than the default.
		text = getLanguageAttribute(ATT_HINT_URL);
		if( null == text )
		{
			text = mHintUrl;	// Return the base prompt text.
		}
		return text;
	}
		public String getRequiredMsg()
	{
		String text = null;
		
		// Check the survey to see if we support a language other than the default.
		text = getLanguageAttribute(ATT_REQUIRED_MSG);
		if( null == text )
		{
			text = mRequiredMsg;	// Return the base prompt text.
		}
		return text;
	}
	
	public String getImage() 
	{ 	
		String text = null;
		
		// Check the survey to see if we support a language other than the default.
		text = getLanguageAttribute(ATT_IMAGE);
		if( null == text )
		{
			text = mImage;	// Return the base prompt text.
		}
		return text;
	};
	
	public String getLandscapeImage()
	{
		String text = null;
		
		// Check the survey to see if we support a language other than the default.
		text = getLanguageAttribute(ATT_LANDSCAPE_IMAGE);
		if( null == text )
		{
			text = mLandscapeImage;	// Return the base prompt text.
		}
		return text;
	}
	
	/**
	 * Retrieves the result text which may be localized if the survey language is different 
	 * than the base prompt country culture.
	 * @return The result text, localized or standard.
	 */
	protected String getResultCultureText(PromptResult result)
	{
		if( null == mSurvey )
		{
			return result.getText();
		}
		
		Language l = mSurvey.getLanguage();	// Retrieve the current survey languages.
		if( null == l )
		{
			// No localization
			return result.getText();
		}
		
		// Localized results are looked up by the result ID, not the prompt ID.
		LanguageSpecificResult lsp;
		
		// Get a language specific result object by its ID.
		lsp = l.getResult(result.getID());
		if( null == lsp )
		{
			return result.getText();
		}
		
		// A localized entry without text still falls back to the base text.
		if( null == lsp.getText() )
		{
			return result.getText();
		}
		
		// Return the localized text.
		return lsp.getText();
	}
	
	/**
	 * Retrieves the result texts, localized where available.
	 * @return The result texts in the order they were added.
	 */
	public String[] getResults()
	{
		// Built from the insertion-ordered list, so a result added twice appears twice.
		String[] values = new String[mPromptResultsList.size()];
		for( int i = 0; i < mPromptResultsList.size(); i++)
		{
			values[i] = getResultCultureText(mPromptResultsList.get(i));
		}
		
		return values;
	}
	
	/**
	 * Retrieves a result object by the result ID.
	 * @param id
	 * @return The result object, null on error.
	 */
	public PromptResult getResult(int id)
	{
		// Returns null when no result has this ID.
		return  mPromptResults.get(id);
	}
	
	/**
	 * Saves the consumer's answer without checking if it is valid
	 * @param answer Prompt answer
	 * @return true if the answer could be saved, false otherwise.
	 */
	public boolean saveAnswerOverride(String answer)
	{
		// Skips multiple choice matching entirely, so mResultAnswer is untouched even for a
		// multiple choice prompt.
		mTime = System.currentTimeMillis();
		
		mAnswer = answer;
		return true;
	}
	
	
	/**
	 * Saves the consumer's answer and validates the answer
	 * @param answer Prompt answer.
	 * @return true if the answer is valid etc., false otherwise.
	 */
	public boolean saveAnswer(String answer)
	{
		boolean ret = true;
		
		// Record the time the user answered.
		mTime = System.currentTimeMillis();
		
		// mTime is set before matching, so a failed match still updates it.
		if( isMultipleChoice() )
		{
			Iterator<Map.Entry<Integer, PromptResult>> it = mPromptResults.entrySet().iterator();
			while( it.hasNext() )
			{
				Map.Entry<Integer, PromptResult> pairs = it.next();

				PromptResult pr = pairs.getValue();

				// Matches against the localized text, so the answer must be the text as shown in
				// the current survey language. The comparison is exact and case-sensitive, and a
				// null answer throws NullPointerException. When two results share a text, the
				// first hit in HashMap order wins.
				if( getResultCultureText(pr).compareTo(answer) == 0 )
				{
					mResultAnswer = pr;
					return ret;
				}
			}
			
			// No match leaves both mResultAnswer and mAnswer unchanged.
			return false;
		}
		
		// Free-form path. mResultAnswer is not cleared here.
		mAnswer = answer;
		return ret;
	}
	
	/**
	 * Retrieves the answer if the prompt is a free form answer or retrieves
	 * the answer based on the selected text value only if a multiple choice results list
	 * has been filled.  
	 * @return The answer.
	 */
	public String getAnswerText()
	{
		if( ! isMultipleChoice() )
		{
			return mAnswer;
		}

		// Returns the base text of the chosen result, not the localized one. A result must have
		// been saved first, otherwise this throws NullPointerException.
		return mResultAnswer.getText();
	}
	
	/**
	 * Retrieves the free form answer.
	 * @return The answer.
	 */
	public String getAnswer()
	{
		return mAnswer;
	}
	
	/**
	 * Retrieves the chosen result.
	 * @return The result object, null if no result has been chosen
	 */
	public PromptResult getResultAnswer()
	{
		return mResultAnswer;
	}
	
	/**
	 * Prompt specific data.
	 * @param data The data to store.
	 */
	public void saveObjectData(Object data)
	{
		// Stored as given. Serializing the prompt also serializes this object, so it must be
		// Serializable or writeObject throws NotSerializableException.
		mObjectData = data;
	}
	
	public Object getObjectData() { return mObjectData; }
}
