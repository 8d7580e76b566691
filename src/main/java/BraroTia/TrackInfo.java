package BraroTia;

import javax.microedition.lcdui.Graphics;

public class TrackInfo {
	
	
	String trackName=null; //Name of track
	byte trackNumber; //Number of track
	byte totalLaps; //number of laps for this track
	int lapLength; //length of one lap
	byte difficulty;
	byte bonus;
	byte surfaceGrip;
	int avgLapTime; //average lap time
	int avgLapKph; //average lap speed
	int trackLength; //lapLength * totalLaps
	
	
	int drawY;
	byte layoutMode;
	static StringBuffer textBuffer;
	
	
	public void paint(Graphics g) {
			
		layoutMode = 2; 
		drawY=6;
		g.setColor(255, 255, 255);
		// One shared buffer: each appendDecimal call overwrites it, so each line is drawn before
		// the next call.
		textBuffer = RaceScreen.textBuffer;
		g.setColor(RaceScreen.whiteColor[0],RaceScreen.whiteColor[1],RaceScreen.whiteColor[2]);
		
		g.drawString(this.trackName,(MenuScreen.centerX),drawY,Graphics.HCENTER|Graphics.TOP);
		drawY += 96;
		g.drawString("Track "+this.trackNumber,(MenuScreen.centerX),drawY,Graphics.HCENTER|Graphics.TOP);
		drawY += 18;
		//0.000 km
		appendDecimal(textBuffer, this.trackLength,3);
		g.drawString("Length: "+textBuffer.toString()+" km",  (MenuScreen.centerX),drawY,Graphics.HCENTER|Graphics.TOP);

		drawY += 12;
		
		//0.000 km
		appendDecimal(textBuffer, this.lapLength,3);
		g.drawString("Lap Length: "+textBuffer.toString()+" km",  (MenuScreen.centerX),drawY,Graphics.HCENTER|Graphics.TOP);

		drawY += 15;
		g.drawString("Total Laps: "+this.totalLaps,  (MenuScreen.centerX),drawY,Graphics.HCENTER|Graphics.TOP);
		
		drawY += 15;
		
		//0.000 km/h
		appendDecimal(textBuffer, this.avgLapKph,3);
		g.drawString("AvgLap KPH: "+textBuffer.toString()+" km/h",  (MenuScreen.centerX),drawY,Graphics.HCENTER|Graphics.TOP);
		drawY += 12;
		
		//0.000 s
		appendDecimal(textBuffer, this.avgLapTime,3);
		g.drawString("AvgLap Time: "+textBuffer.toString()+" s",  (MenuScreen.centerX),drawY,Graphics.HCENTER|Graphics.TOP);
		
	}
	/**
	 * Puts a point k characters from the right, e.g. 5303 with k 3 gives "5.303" and 303 gives
	 * ".303"; fewer than k characters are padded with zeros, so 5 gives ".005".
	 */
	private void appendDecimal(StringBuffer textBuffer2, int n, int k) {
		// k is supposed to be >= 0
		textBuffer2.delete(0, textBuffer2.length());
		textBuffer2.append(n);
		while (textBuffer2.length() < k) {
			textBuffer2.insert(0, '0');
		}
		textBuffer2.insert(textBuffer2.length() - k, '.');

	}

	public TrackInfo(String trackName,byte trackNumber,byte totalLaps,int lapLength, int avgLapKph,int avgLapTime, byte difficulty,byte bonus,byte surfaceGrip) {
		this.trackName = trackName;
		this.trackNumber = trackNumber;
		this.totalLaps = totalLaps;
		this.lapLength = lapLength;
		// Computed once here, e.g. 5303 × 44 laps = 233332, shown as 233.332. Later changes to
		// lapLength or totalLaps do not update it.
		this.trackLength = this.lapLength * this.totalLaps;
		this.avgLapKph =avgLapKph;
		this.avgLapTime =avgLapTime;
		this.difficulty = difficulty;
		this.bonus = bonus;
		this.surfaceGrip = surfaceGrip;
		
	}

}
