/*
 * A worker thread started by the constructor waits on a queue of body/listener pairs. enqueue
 * appends and notifies; run takes the head under the lock and sends outside it, so enqueue is not
 * blocked during network I/O. send POSTs the body to the current url, reads the whole reply and
 * calls the listener on the worker thread. run returns when it wakes to find stopped set.
 */
package BraroTia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class ScoreSender implements Runnable {
	
	BraroTiaMidlet midlet;

	String url;
	
	/**
	 * volatile so the worker sees a change made from another thread.
	 */
	volatile boolean stopped = false;

	/**
	 * Parallel to pendingListeners: the same index pairs a body with its listener, and both change
	 * only under this object's lock.
	 */
	Vector pendingBodies = new Vector();

	Vector pendingListeners = new Vector();
	
	
	public ScoreSender(BraroTiaMidlet parent) {
	    this.midlet = parent;

	    new Thread(this).start();
	}

	// Put pending requests in a Vector in thread-safe manner
	public synchronized void enqueue(String body, ResponseListener listener)
	    throws IOException {
	    
	    pendingBodies.addElement(body);
	    pendingListeners.addElement(listener);
	    // A single worker waits on this object, so notify is enough to wake it.
	    notify();
	}

	public void run() {
	    String body;
	    ResponseListener listener;
	    
	    while (!stopped) {
	        synchronized(this) {
	            // A loop rather than an if re-checks the queue after a spurious or interrupted
	            // wake-up.
	            while (pendingBodies.size() == 0) {
	                try {
	                    wait();
	                } catch (InterruptedException ie) {
	                }
	                if (stopped) {
	                    return;
	                }
	            }
	            
	            body = (String) pendingBodies.elementAt(0);
	            listener = (ResponseListener) pendingListeners.elementAt(0);
	            // Removing both heads together keeps the two vectors aligned.
	            pendingBodies.removeElementAt(0);
	            pendingListeners.removeElementAt(0);
	        }
	        
	        // Do the sending
	        send(body, listener);
	    }
	}

	private void send(String body, ResponseListener listener) {
	    HttpConnection hc = null;
	    InputStream in = null ;
	    OutputStream out = null;
	    String response = null;
	    String details = null;
	    boolean error = false;
	    int ch;
	    int l;
	    long length;
	    try {
	        hc = (HttpConnection) Connector.open(url);
	        hc.setRequestMethod(HttpConnection.POST);
	        // Counts chars; the loop below writes the low 8 bits of each char as one byte, so the
	        // count matches the bytes sent.
	        hc.setRequestProperty("Content-Length", Integer.toString(body.length()));
	        hc.setRequestProperty("Content-Type", 
	                "application/x-www-form-urlencoded");
	        hc.setRequestProperty("User-Agent", 
	                "Profile/MIDP-1.0 Configuration/CLDC-1.0");
	        hc.setRequestProperty("Content-Language", "en-US");
	        out = hc.openOutputStream();
	        l = body.length();
	        
	        for (int i = 0; i < l; i++) {
	            out.write(body.charAt(i));
	        }
	        
	        // Process the response
	        in = hc.openInputStream();
	        // -1 when the server gives no length; used only to presize the buffer.
	        length = hc.getLength();
	        StringBuffer buffer;
	        if (length > 0) {
	            buffer = new StringBuffer((int)length);
	        } else {
	            buffer = new StringBuffer();
	        }
	        
	        while ((ch = in.read()) != -1) {
	            // Each byte becomes one char with no charset decoding.
	            buffer.append((char) ch);
	        }
	        
	        response = buffer.toString();
	        
	        // If the server sends this header, its value replaces url for later sends.
	        String rewrittenURL = hc.getHeaderField("X-RewrittenURL");
	        if (rewrittenURL != null) {
	            // Replace the continue URL
	            url = rewrittenURL;
	        }
	        
	    } catch (Exception e) {
	        error = true;
	        // getMessage may be null and is passed on as is.
	        details = e.getMessage();
	    } finally {
	        // Clean up
	        if (in != null) {
	            try {
	                in.close();
	            } catch (IOException ignored) { }
	        }
	        if (out != null) {
	            try {
	                out.close();
	            } catch (IOException ignored) { }
	        }
	        if (hc != null) {
	            try {
	                hc.close();
	            } catch (IOException ignored) { }
	        }
	    }
	    
	    // Notify the listener from this worker thread
	    if (error) {
	        // Called only after the streams and connection are closed, on the worker thread, not
	        // the UI thread.
	        listener.onFailure(details);
	    } else {
	        listener.onResponse(response);
	    }
	}	
	/**
	 * Not synchronized; takes effect for the next send the worker starts.
	 */
	public void setUrl(String url) {
		//sets current url to use...
		this.url = url;
	}
	
}
