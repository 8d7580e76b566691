package BraroTia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for entering the player's name. An empty name is not accepted.
 */
public class NameEntryForm extends Form implements CommandListener {

  BraroTiaMidlet midlet;
  Command enterNameCommand;
  Command phoneCommand;
  TextField nameField;
  String enteredName="";


  // Constructor with reference to the main midlet
  public NameEntryForm(BraroTiaMidlet tMidlet) {
    super("Phone Number Input");

    // Initial values
    midlet = tMidlet;


    enterNameCommand = new Command("Enter Name", Command.SCREEN, 1);
    phoneCommand = new Command("Enter your phone number", Command.SCREEN, 1);


    addCommand(enterNameCommand);

    // At most 15 characters.
    nameField = new TextField("Please enter your name", "", 15, TextField.ANY);

    // Add components to forms
    append(nameField);

    // Register for Command events
    setCommandListener(this);

    // Replaces the title passed to super above.
    setTitle("Enter Name");
    nameField.setLabel("Please enter your name");
    nameField.setConstraints(TextField.ANY);
    
  }
  public void loadName(){
	
	  enteredName = RaceScreen.cars[0].name;
	  nameField.setString(enteredName);
  }

  // On command, save the entered name and return to the race screen
  public void commandAction(Command c, Displayable d) {
	   	enteredName = nameField.getString();
	    	
     	// An empty name leaves this form on screen with nothing saved.
     	if (enteredName.length() ==0 ) {
     		return;
     	}
	  
    
     	RaceScreen.cars[0].name = enteredName;
     	// Saving replaces the whole store with this one team record.
     	RecordStoreManager.saveRecordStore("BraroTia_TeamRS",RaceScreen.cars[0]);
    	
     	// Menu type 3 returns to the main menu at state 9; any other goes to state 4.
     	if (MenuScreen.menuType ==3){
    		MenuScreen.setMenu((byte)0);
    		RaceScreen.currentState= 9;
    	} else {
    		RaceScreen.currentState= 4;
    	}
    	
       midlet.showScreen(midlet.raceScreen);
    
  }
}
