/*
 * startRequest records the request type, sets the waiting state 29 and hands a URL and body to the
 * ScoreSender queue. The sender later calls onResponse or onFailure, which set
 * RaceScreen.currentState to 25, 26 or 21 and raise the online error flag on failure. requestType
 * is one static field, so a reply is read according to the most recent startRequest.
 */
package BraroTia;

/**
 * Builds score requests and maps replies onto RaceScreen states; onResponse runs on the sender's
 * worker thread.
 */
public class ScoreHandler implements ResponseListener {

	private BraroTiaMidlet midlet;
	private final ScoreSender scoreSender;
	public static byte busy;
	private static byte requestType = 0;
	public static String requestBody;
	
    public static byte resultCode=-1;
	
	
    public ScoreHandler(BraroTiaMidlet midlet,ScoreSender scoreSender) {
		this.midlet = midlet;
		this.scoreSender = scoreSender;
		busy = 0;
		
	}
	/**
	 * The URL is not queued with the body; the worker uses whatever url the sender holds when it
	 * sends.
	 */
	protected void sendRequest(String url,String body){
		
		try{
			scoreSender.setUrl(url);
			scoreSender.enqueue(body,this);
		} catch (Exception e) {
			// If enqueue throws, only the error flag is set and currentState stays at 29.
			MenuScreen.onlineErrorFlag = 1;
        } 
	}
	
	// Escapes characters that would break the form-encoded body
	private static String encodeValue(String value) {
		// String.valueOf turns a null name into the text "null".
		value = String.valueOf(value);
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			// Letters, digits and chars from 128 up pass through; every other char becomes %XX
			// from its two hex digits, e.g. space (0x20) gives "%20" and '&' gives "%26".
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch >= 128) {
				out.append(ch);
			} else {
				out.append('%');
				out.append("0123456789ABCDEF".charAt((ch >> 4) & 0xF));
				out.append("0123456789ABCDEF".charAt(ch & 0xF));
			}
		}
		return out.toString();
	}
	
	public void startRequest(byte reqType) {
		// Kept so the same request type can be started again.
		RaceScreen.retryRequest = reqType;
		
		busy = 1;
		MenuScreen.goingOnlineX = ((MenuScreen.centerX/2)-10);
		MenuScreen.onlineErrorFlag = 0;    
		
		midlet.lastResponse = "";
		RaceScreen.currentState = 29;
			
		
		//Handle different requests
		requestType = reqType;
        switch (requestType) {
    
	        	case 1: // send score
	        		
	        		// E.g. name "Al B" with score 5000 gives "&NN=Al%20B&TT=5000"; the score is a
	        		// number and is not encoded.
	        		requestBody = ("&NN="+encodeValue(RaceScreen.cars[0].name)+"&TT="+RaceScreen.cars[0].totalScore);
	        		System.out.print(requestBody+ "\n");
	        		midlet.scoreHandler.sendRequest(midlet.ADD_SCORE_URL,requestBody);
	        		break;
	        		
	        	case 2:// get scores 
	        		// The scores query sends a fixed body; for any reqType other than 1 or 2,
	        		// nothing is queued although state 29 is already set.
	        		requestBody= "sending query";
	        		System.out.print(requestBody+ "\n");
	        		midlet.scoreHandler.sendRequest(midlet.VIEW_SCORES_URL,requestBody);
	        		
	        		break;
        }	
	}//end startreq
        

	public void onFailure(String failureMessage) {
		MenuScreen.onlineErrorFlag = 1;
		RaceScreen.currentState = 26;
	}

	public void onResponse(String response) {
		
		int place;
		// A reply of "er", after trimming, is the server's error marker.
		if (response.trim().equals("er")) {
            
			MenuScreen.onlineErrorFlag = 1;
			RaceScreen.currentState= 26;
			
			
		} else {
			
			midlet.lastResponse = response;
			
			switch (requestType) {
	        
	        	case 1: // result of send score ID/error
	        		 place = 0; 
	        		 try {
	        			 // E.g. "7\n" parses to 7 and state 25; "0" also gives state 25; a
	        			 // non-number becomes -1 and the error state 26. Values above 127 wrap
	        			 // when cast to byte.
	        			 place = Integer.parseInt(midlet.lastResponse.trim());
	        		 } catch (NumberFormatException e) {
	        			 place = -1;
	        		 }
	        		 
	        		 System.out.print("parsed Int = "+place +"\n");
	        		 
	        		 if (place>0) {
	        			 	
	        			 BraroTiaMidlet.onlinePosition = (byte)place;
	                     RaceScreen.currentState= 25;	
	             	}  else if (place==0) {	
	            		
	            		 BraroTiaMidlet.onlinePosition = (byte) place;
	                     RaceScreen.currentState= 25;	
	            		
	            	} else if (place==-1) {   //error
	                     MenuScreen.onlineErrorFlag = 1;
	                     RaceScreen.currentState = 26;
	                    
	                }
	                 
					break;	  		
	        	case 2:
	        		// Resets the list position before parseScores fills it, then state 21 shows
	        		// the results.
	        		RaceScreen.menuIndex = 0;
        			
	        		MenuScreen.parseScores(midlet.lastResponse);
	        		RaceScreen.currentState= 21;
					break;
	        		
			}//end switch
			
		}//end else

	}
}
