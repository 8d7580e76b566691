package BraroTia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * All state is static and the streams are shared between loads and saves, so only one call may run
 * at a time.
 */
public class RecordStoreManager {
	
	static TrackInfo currentTrack = null;
	static TrackInfo[] tracks = null;
	
	static int loopIndex = 0;	
	static int count=0;
				
	static ByteArrayInputStream  iStream=null;	
	static DataInputStream dis =  null;
	static byte[] recData = null;
		
	static ByteArrayOutputStream oStream = null;	
	static DataOutputStream dos =  null;
	
	static byte  result;
	
	/**
	 * Field order must match saveTeam: UTF name, then tyre levels 0 to 2. Level 3 is not stored.
	 */
	private static byte loadTeam(Team car){
				
	     // Restore the Team object
	     try {
     		car.name= dis.readUTF();
	     	car.skillLevels[0] = dis.readByte();
	     	car.skillLevels[1] = dis.readByte();
	     	car.skillLevels[2] = dis.readByte();
	     	return 1;
	     } catch (Exception e) {
	    	 System.out.print("Error loading TeamStore\n");
	    	 e.printStackTrace();
	    	 return 0;
	     }
	    
	}
	
	
	private static byte saveTeam(Team car){
		try{
			dos.writeUTF(car.name);
			System.out.print(car.name);
			dos.writeByte(car.skillLevels[0]); 
			System.out.print(car.skillLevels[0]);
			dos.writeByte(car.skillLevels[1]);
			System.out.print(car.skillLevels[1]);
			dos.writeByte(car.skillLevels[2]);
			System.out.print((car.skillLevels[2])+"\n");
			return 1;
		} catch (Exception e) {
			System.out.print("Error saving team Store\n");
			return 0;
		}
	}
	
	
	
	
	
	/**
	 * Reads in saveSeason's order; cars.length must match the count saved. Returns 0 once
	 * raceIndex reaches totalRaces, when the season is over, and sets currentTrack only otherwise.
	 */
	private static byte loadSeason(Team car){
		
				
	     // Restore the season
	     try {
	    	 RaceScreen.raceIndex = dis.readByte();
	    	 RaceScreen.totalRaces = dis.readByte();
 	    	 
	    	 for (loopIndex =0;loopIndex<RaceScreen.cars.length ;loopIndex++) {
	    		 RaceScreen.cars[loopIndex].seasonPoints = dis.readShort();
	    	 }
	    	 if (RaceScreen.raceIndex >= RaceScreen.totalRaces) {
	    		 return 0;
	    	 }  else {
	    		 RaceScreen.currentTrack = MenuScreen.tracks[RaceScreen.raceIndex];
	    	 	 return 1;
	    	 }
	     } catch (Exception e) {
	    	 System.out.print("Error loading saving Season\n");
	    	 return 0;
	     }
	}
	private static byte saveSeason(Team car){
		try{

			dos.writeByte(RaceScreen.raceIndex);
       	 	dos.writeByte(RaceScreen.totalRaces);
       	 	
       	 	for (loopIndex =0;loopIndex<RaceScreen.cars.length ;loopIndex++) {
	    		 // seasonPoints is an int written as a short, so only its low 16 bits survive.
	    		 dos.writeShort(RaceScreen.cars[loopIndex].seasonPoints);
	    	}
       	 
       	 	return 1;
					
		} catch (Exception e) {
			System.out.print("Error saving Season\n");
			return 0;
		}
	}
	/**
	 * Opens without creating, so a missing store throws and returns 0. Only record 1 is read.
	 * Names are compared by reference: callers must pass these exact literals, as an equal string
	 * built at runtime matches nothing and the result stays 0.
	 */
	public static byte loadRecordStore(String string, Team car) {

		result = 0;
		RecordStore recordStore = null;
    	try {
    		
			recordStore = RecordStore.openRecordStore(string,false);
			System.out.print("num records ="+recordStore.getNumRecords()+"\n");
			if (recordStore.getNumRecords() == 0) { //recordset should have at least 1 record in it!
			    System.out.print("no records in database\n");
			    recordStore.closeRecordStore();
			    return 0;
			}
		    
	    	iStream = null;
	    	dis = null;
	    	recData = null;
		    	
	    	// Read the first record
	        recData = recordStore.getRecord(1);
	        
	        // Create the necessary input streams to read the record
	        iStream = new ByteArrayInputStream(recData);
	        dis = new DataInputStream(iStream);
	    	
	     // Restore the object
	     if (string =="BraroTia_TeamRS" || string =="F1P_OnTeamRS") {		    		
	    	 result = loadTeam(car);
	     } else  if (string =="BraroTia_SeasonRS") {
	        	 result = loadSeason(car);	 
	        	
	     } else if (string =="F1P_SoundOn") {
	    	 BraroTiaMidlet.soundOn = dis.readByte();
    		 result = 1;
	     }
	       //close dis and iStream
	     recordStore.closeRecordStore();
	     dis.close();
	     iStream.close();
	     	    		    		
	     return result;
	     		     
	     } catch (Exception e) {
	    	 System.out.print("loadRS(): Error loading "+string+"\n");
	     //check to see if the store and the dataStream readers are open...if they are, close them
	    	try {  	
	    		if (recordStore != null) {
	    			recordStore.closeRecordStore();
	    		}
	    		if (dis != null) {
	    			dis.close();
	    		}
	    		if (iStream != null) {
	    			iStream.close();
	    		}
	    	} catch (Exception ce) {
				System.out.print("loadRS(): Error closing datastreams\n"+ce+"\n");
	    	}   	
	    	return 0;
	     }
	}
	/**
	 * Deletes the store and writes it again with a single record, so the next load finds it at ID
	 * 1. If nothing is written, the old data is gone and the store is left empty.
	 */
	public static byte saveRecordStore(String id,Team car) {
		
		result = 0;
		try {
	    	RecordStore.deleteRecordStore(id);
	    } catch (Exception e) {
	        // Ignore if the store does not exist
	    }
		
		// Record store did not exist, or was deleted, add the new record
		RecordStore recordStore = null;
        try {
        	// Open the database
        	recordStore = RecordStore.openRecordStore(id,true);

        	// Create the necessary output streams to write the record
    	    oStream = new ByteArrayOutputStream();
    	    dos = new DataOutputStream(oStream);
    	    //write output streams
    	    	//write team
    	    if (id =="BraroTia_TeamRS" || id =="F1P_OnTeamRS") {	    		 
    	    	result = saveTeam(car);     		
    	    } 
    	    	//write season
    	    else  if (id =="BraroTia_SeasonRS" ) {
    	    	result = saveSeason(car);   	
    	    } 
    	    	//write sound setting
    	    else  if (id =="F1P_SoundOn" ) {
    	      	dos.writeByte(BraroTiaMidlet.soundOn);
    	     	result =1;
    	    }
    	    if (result == 1) {	    	    
    	    	dos.flush();
    	        recData = oStream.toByteArray();
    	        recordStore.addRecord(recData, 0, recData.length);
    	       
    	    }
    	    //close dos and oStream    		    		
    	    recordStore.closeRecordStore();
    	    dos.close();
    	    oStream.close();
            
            // Return the result of the save
            return result;
        } catch (Exception e) {
        	System.out.print("Error saving recordStore\n");
			//close the store and the output streams
    		try {	    		
    	    	if (recordStore != null) {
    	    		recordStore.closeRecordStore();
    	    	}
    	    	dos.close();
    	    	oStream.close();
    	    }catch (Exception ce) {
    			System.out.print("saveRS(): Error closing datastreams\n"+ce+"\n");
    	    }    	
    		return 0;
        }
	}
}
