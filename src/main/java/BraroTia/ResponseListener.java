package BraroTia;

/**
 * ScoreSender calls one of these per request, on its worker thread.
 */
public interface ResponseListener {
    
	// Called when response is got from a successful HTTP transaction
    void onResponse(String response);
    
    // Called when there is an error during a transaction
    void onFailure(String failureMessage);
}
