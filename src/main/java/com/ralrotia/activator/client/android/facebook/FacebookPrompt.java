/*
 * Prompt subtype carrying Facebook-specific data. The like URL and filter file name are fixed at
 * construction, while the token and its expiry are set afterwards by callers. setToken also
 * records the token as the prompt's answer through Prompt's saveAnswer, so the stored answer
 * follows the latest non-null token.
 */
package com.ralrotia.activator.client.android.facebook;

import com.ralrotia.activator.client.android.Prompt;

public class FacebookPrompt extends Prompt {

  private String mFilterFileName;
  /**
   * Remain the empty string and -1 until setToken and setTokenExpiration are called.
   */
  private String mToken = "";
  private long mExpiration = -1;
  
  // Widget information
  private String mLikeUrl = null;
  
  public String getLikeUrl() {
    return mLikeUrl;
  }
  
  public String getToken() {
    return mToken;
  }
  
  public long getExpiration() {
    return mExpiration;
  }
  
  public String getFilterFileName() {
    return mFilterFileName;
  }
  
  /**
   * A null token keeps the previous value, which starts as the empty string, but saveAnswer still
   * runs with that kept value.
   */
  public void setToken(String token) {
    if (token != null) {
      mToken = token; 
    }
      
    saveAnswer(mToken);
  }
  
  /**
   * Stored as given with no checks. The value -1 remains until this is called.
   */
  public void setTokenExpiration(long expiration) {
    mExpiration = expiration;
  }
  
  public FacebookPrompt(
    int id, int displayMode, String text, int maxLength, boolean optional,
    String overrideDefaultContent, String displayFormat, boolean visible,
    String promptID, String name, boolean clearFields, boolean repeat,
    int duration, String url, String placement, int x, int y,
    String backgroundColor, int sourceID, boolean endOnCorrectAnswer,
    String categories, String contentID, boolean repeatPrevious, String tagGroup,
    String tagGroupForPrompt, String likeUrl, String filterFileName) {
    
    // The first 25 arguments pass straight to Prompt in the same order, and only likeUrl and
    // filterFileName are kept by this class.
    super(
      id, displayMode, text, maxLength, optional, overrideDefaultContent,
      displayFormat, visible, promptID, name, clearFields, repeat, duration, 
      url, placement, x, y, backgroundColor, sourceID, endOnCorrectAnswer, 
      categories, contentID, repeatPrevious, tagGroup, tagGroupForPrompt);
      
      // Set values for the Facebook prompt
      mLikeUrl = likeUrl;
      mFilterFileName = filterFileName;
  }

}
