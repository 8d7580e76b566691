package BraroTia;

import javax.microedition.lcdui.Graphics;

/**
 * A car/team taking part in the race.
 *
 */
public class Team {
			
	static final byte STRATEGY_SAFE =0;
	static final byte STRATEGY_BALANCED = 1;
	static final byte STRATEGY_ATTACK = 2;
	
	static final int PENALTY_FACTOR = 20;
		
	static final byte MAX_PACE =100;
	static final byte MIN_PACE = 10;
	
	int[] primaryColor = new int[3];
	int[] secondaryColor = new int[3];
	String name; //racer's name
	byte manualPits; //0: pit stops are handled automatically, otherwise by the player
	byte skill; //added to the pit stop duration
	byte strategy; //index into tyreWearRates and fuelPerLap
	byte pitStops; //incremented at every pit stop
	
	static final int[] tyreWearRates = {50,60,70}; //tyre wear factor per strategy
	static final byte[] fuelPerLap = {5,6,8}; //fuel used per lap per strategy
	
	/**
	 * Index 3 starts each race as a copy of stamina and drops by 1 per lap.
	 */
	byte[] skillLevels= new byte[4]; //acceleration, cornering, stamina and the stamina left in the race
	int[] tyreWear; //wear of the four tyres
	int fuelCapacity; //amount of fuel in a full tank
	int fuelLeft; //amount of fuel left
	int halfFuel; //half of the fuel left
	
	byte lapsCompleted; //laps completed by the car
	byte position;

	byte finished; //1 once the car has finished the race
	byte retired; //1 once the car is out of the race
	
	int reliability;
	int pace;
	int speed; 
	int basePosition;
	int lapDistance;
	int lapProgress;
	
	int positionScore;
	int lapScore;
	int gap;
	int pendingBonus=0;
	
	long totalScore;
	int distance;
	int lapsDistance;
	int seasonPoints;	

	byte pitState; //pitstop status (0:no pitstop,1:maneuver,-1:rejoining)
	byte pitCounter; //ticks spent in the current pit stop
	byte pitDuration; //ticks a pit stop takes
	StringBuffer scoreText = new StringBuffer();
	StringBuffer detailText =new StringBuffer();
	
	int loopIndex=0;              			
	int tickCount = 0; 
	int frameCount =0; 
	
	public Team( byte manualPits,String name,byte skill, byte mentality, int primaryRed, int primaryGreen, int primaryBlue, int secondaryRed, int secondaryGreen, int secondaryBlue) {
		super();		
		// The strategy field stays 0 until setStrategy.
		this.manualPits = manualPits;   
		this.name = name;
		this.skill = skill;
		primaryColor[0] = primaryRed;
		primaryColor[1] = primaryGreen;
		primaryColor[2] = primaryBlue;
		secondaryColor[0] = secondaryRed;
		secondaryColor[1] = secondaryGreen;
		secondaryColor[2] = secondaryBlue;
	
		tyreWear = new int[4];
		//reset tyre wearing
		resetTyreWear();
		
		fuelCapacity = 120; //maximum fuel capacity of fuel tank of car
		//reset skills
		resetSkills();
    }

	//Resets the car attributes to their defaults
	public void resetSkills(){
		skillLevels[0] = 40;
		skillLevels[1] = 40;
		skillLevels[2] = 40;
	}

	
	public void setStrategy(byte strategy){
			
		this.strategy = strategy;
		reliability =30000- (this.strategy+1) * 2;
	}
				
				
	/**
	 * Starts the car/team when the race lights go off 
	 *
	 */
	public void startRace( long startTime, int raceDistance, int lapCount, byte i) {
    	position = 0;
    	basePosition = raceDistance;
        lapDistance = 100 * lapCount;
        positionScore =0;
        lapScore=0;
        pendingBonus=0;
        totalScore =0;
        lapsCompleted = 0;
        distance = 0;
        lapsDistance = 0;
        lapProgress = 0;
        gap=0;
        pitCounter =0;
        pitState = 0;
        scoreText.delete(0,scoreText.length());
        detailText.delete(0,detailText.length());
        resetTyreWear();
        pitStops = 0;
        retired = 0;
        finished = 0;
        if (i==1)  {
        	fuelLeft = fuelCapacity;
        	halfFuel= fuelLeft/2;
        }
        pitDuration = (byte)(10+skill);
        updateScore();
        // Integer division truncates: pace 6800 gives 188 × 10 = 1880.
        speed = (pace / 36) *10; 
        
        // start the running stamina count from the stamina level
        skillLevels[3] = skillLevels[2];
    }

    /**
     * Returns 1 when a lap completes, 2 while in the pits, otherwise 0. A finished car keeps
     * moving while position is 1.
     */
    public byte advance() {
    	
        //car is out of race
        if (retired == 1) {
            return 0;
        }
        //car has finished the race
    
        if (finished == 1) {
        	if (position ==1) {
        		distance += speed;
        		lapProgress += speed;
        	}
        	return 0;
        }
        //car is doing pitstop maneuvers?
        if (pitState == 1) {
        	// Post-increment: the stop ends on tick pitDuration+2, e.g. the 12th tick when
        	// pitDuration is 10. The car does not move on any of them.
        	if (pitCounter++ > pitDuration) {
        		pitState = -1;
        		pitCounter =0;        		
        	}
        	return 2;
        }

        distance += speed; //drive the car
        lapProgress += speed; //advance the lap
        // At most one lap per tick; completeLap carries any overshoot into lapProgress.
        if (lapProgress >= lapDistance) { //the lap is completed
        	completeLap();
            return 1;
        }

        return 0;
    }

    public void completeLap() {
    	
    	skillLevels[3]-=1;
    	// E.g. lapDistance 500, speed 1000, no bonus: 100×500×10/1000 = 500, then ×10 = 5000. A
    	// speed of 0 throws.
    	lapScore =	(pendingBonus + (100 * lapDistance * 10 / speed))*10;
    	pendingBonus=0;
    	scoreText.delete(0,scoreText.length());
    	scoreText.append("+");
    	// Formatted before the pit bonus is added, so the shown gain leaves it out.
    	RaceScreen.formatLapTime(scoreText,lapScore,(byte)0);
    	if (pitState == -1) {
        	lapScore +=(pitDuration*100);
    		pitState = 0;
    	}
    	totalScore+= lapScore;
        lapsCompleted++;
        lapsDistance = lapsCompleted * lapDistance;
        lapProgress = distance - lapsDistance;
    	//wear down the tyres....
		tyreWear[0] -= (tyreWearRates[strategy] * RaceScreen.currentTrack.bonus) / 100;
		// Wear per lap for each tyre is rate × track factor / 100, e.g. 60 × 50 / 100 = 30
		// off 1000.
		tyreWear[1] -= (tyreWearRates[strategy] * RaceScreen.currentTrack.difficulty) / 100;
		tyreWear[2] -= (tyreWearRates[strategy] * RaceScreen.currentTrack.surfaceGrip )/ 100;
		tyreWear[3] -= (tyreWearRates[strategy] * RaceScreen.currentTrack.surfaceGrip )/100;
		
    	//adjust fuel
    	fuelLeft -= fuelPerLap[strategy];
    	halfFuel= fuelLeft /2;
    	// check if it is time to stop...
   	
		if (fuelLeft <= fuelPerLap[strategy]) {
			// Reached when the fuel left is at most one lap's use: from 120 at 5 per lap this is
			// after lap 23, and at 8 per lap after lap 14.
			pitState = 1;
			// manualPits 0 refuels and resets tyres at once. Otherwise state 17 hands the stop to
			// the player, and fuel is not refilled here.
			if (manualPits==0) {
        		resetTyreWear();
        		fuelLeft = fuelCapacity;// refuel the car
        	} else {
	            RaceScreen.initCodeTable();
	            RaceScreen.currentState= 17;
        	}
			pitStops++;
		}
		updateScore();
    	// set the speed for this lap
    	speed = (pace / 36) * 10;
    }

	/**
	 * E.g. strategy 0, base 1000, levels 40/40, stamina left 38, grip 60: 1400 + 2400 + 1600 +
	 * 3800 = 9200.
	 */
	public void computePosition() {
		
		positionScore = basePosition + ( (strategy+1) * 400);
		
		positionScore += ( skillLevels[0] * RaceScreen.currentTrack.surfaceGrip)
				+ ( skillLevels[1] * (100-RaceScreen.currentTrack.surfaceGrip))
				+  (skillLevels[3]  *100);
		
	}
	
	
	/**
	 * Fresh tyres sum to 4000 and add no penalty. A full 120 tank costs 120 × 20 = 2400, so a
	 * position score of 9200 gives 6800.
	 */
	private void updateScore() {
	
		computePosition();
		
		// position score minus fuel load and tyre wear penalties
		pace = positionScore - (fuelLeft * PENALTY_FACTOR) - ((4000-tyreWear[0] - tyreWear[1] - tyreWear[2] - tyreWear[3]) );
	}

	private void resetTyreWear() {
		for (loopIndex =0; loopIndex< tyreWear.length; loopIndex++ ) {
			tyreWear[loopIndex] = 1000;
		}
		
	}

	public void drawStats(Graphics g, byte[] x, int y) {
        
		// Draw pit stop count
        g.drawString(Integer.toString(pitStops), x[2], y, Graphics.LEFT | Graphics.TOP);

        // Draw lap count
        g.drawString(Integer.toString(lapsCompleted), x[3], y, Graphics.LEFT | Graphics.TOP);
		
        // draw the result according to state of car
        if (retired == 1) {
            g.drawString("Crashed", x[4], y, Graphics.LEFT | Graphics.TOP);
       	} else if (RaceScreen.tacticIndex !=0 && position !=1 ) {
       		g.drawString(detailText.toString(), x[4], y, Graphics.LEFT | Graphics.TOP);      		
       	} else {
            g.drawString(scoreText.toString(), x[4], y, Graphics.LEFT | Graphics.TOP);
        }
    }
	public void drawGauges(Graphics g) {		
			
			g.setColor(RaceScreen.whiteColor[0],RaceScreen.whiteColor[1],RaceScreen.whiteColor[2]);
			
			g.drawString("Acceleration",  27,52,Graphics.LEFT | Graphics.TOP);			
			
			g.drawString("Cornering",  27,82,Graphics.LEFT | Graphics.TOP);				
			
			g.drawString("Stamina",  27,112,Graphics.LEFT | Graphics.TOP);	
			
			//attribute gauges
			
			RaceScreen.drawGauge(g,27,65, (byte) 1 ,(byte) 8,skillLevels[0],100,(byte)0);
			RaceScreen.drawGauge(g,27,95, (byte) 1 ,(byte) 8,skillLevels[1],100,(byte)0);
			RaceScreen.drawGauge(g,27,125, (byte) 1 ,(byte) 8,skillLevels[2],100,(byte)0);
		
	}
}
