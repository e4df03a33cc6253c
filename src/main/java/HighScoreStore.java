import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A highscore table. Record 1 of the record store holds the number of
 * entries followed by the names and scores.
 */
public final class HighScoreStore{
  /** the singleton instance of this class */
  private static HighScoreStore instance;
  /** The values of the highscores */
  public  int[] scores; 
  /** The names of the players who achieved the highscores */
  public  String[] names; 
  private int count = 0; 
  
  

  /**
   * Returns the singleton instance of this class.
   * 
   * @param midlet the midlet instance with persists the highscore data
   * @return the singleton instance of this class
   */
  public static final synchronized HighScoreStore getInstance(MIDlet midlet) {
    if (instance == null) {
      instance = new HighScoreStore(midlet);
    }
    return instance;
  }

  /**
   * Creates a new HighScoreStore. A table that can't be loaded starts empty and is kept in memory,
   * as addScore keeps it when a save fails.
   * 
   * @param midlet the midlet instance with persists the highscore data
   */
  private HighScoreStore(MIDlet midlet) {
	  scores = new int[5];
	  names = new String[5];
	  try {
		  load();
	  } catch (Exception e) {}
  }

  /**
   * Loads and sorts the highscore table.
   * 
   * @throws IOException if the loading of the highscore data fails
   * @throws RecordStoreException if a recordstore-related error occurs
   */
  private final synchronized void load() throws IOException, RecordStoreException {
    RecordStore rs = null;
    byte[] data = null;
    DataInputStream dis = null;
    try {
      // On first run an empty record is created, so record 1 exists for save, which uses
      // setRecord(1).
      rs = RecordStore.openRecordStore("eggnbasket", true);
      if (rs.getNumRecords() == 0) {
    	  rs.addRecord(null,0,(data!=null)?data.length:0);
      }else
      {
	      data = rs.getRecord(1);  
	      if (data != null) {
	        dis = new DataInputStream(new ByteArrayInputStream(data));
	        int cnt, i = 0;
	        cnt = dis.readInt();
	        this.count = cnt;
	        for (; cnt > 0; cnt--) 
	        {
	          names[i] = dis.readUTF();
	          // A stored count above 5 would overflow the fixed arrays.
	          scores[i] = Integer.parseInt(dis.readUTF());
	          i++;
	        }
	        int count = 0;
	        // Stops at the first null name or after five entries. If all five are filled, names[5]
	        // is never read.
	        while (names[count] != null) {
	        	count++;
	        	if (count == 5) break;
	        }
	       	int max = count; 
	   	 	int great = 0;
	   	 	int k = 0;
	   	 	// A descending sort that swaps whenever a later score beats the current front entry,
	   	 	// so the highest score ends up first.
	   	 	for (int j = 0; j < max - 1; j++) {
			    great = j;
			    for (k = j + 1; k < max; k++)
			      if (scores[k] > scores[j])  {
			        great = k;
			    	int temp = scores[j]; //Swap
			    	scores[j] = scores[great];
			    	scores[great] = temp;
			    	String t = names[j]; //Swap
			    	names[j] = names[great];
			    	names[great] = t;
			      }
			  }
	      }
      } 
    } finally {
      if (dis != null) {
        try {
          dis.close();
        } catch (Exception e) {}
      }
      if (rs != null) {
        try {
          rs.closeRecordStore();
        } catch (Exception e) {}
      }
    }
  }

  /**
   * Saves the highscore data to the recordstore.
   * 
   * @param incCounter unused
   * @throws IOException if the saving of the highscore data fails
   * @throws RecordStoreException if a recordstore-related error occurs
   */
  public final synchronized void save(boolean incCounter) throws IOException, RecordStoreException {

    RecordStore rs = null; 
    ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
    DataOutputStream dos = new DataOutputStream(baos);
    try {
      dos.writeInt(this.count);  
      for (int index = 0; index < 5; index++) 
      {
    	  if (names[index] != null)
    	  {
	          String curName  = names[index]; 
	          String curScore = Integer.toString(scores[index]);
	          dos.writeUTF(curName);
	          dos.writeUTF(curScore);
    	  }
      }
      byte[] data = baos.toByteArray();
      rs = RecordStore.openRecordStore("eggnbasket", false);
      rs.setRecord(1, data, 0, data.length);
    } finally {
      try {
        dos.close();
      } catch (Exception e) {}
      if (rs != null) {
        try {
          rs.closeRecordStore();
        } catch (Exception e) { }
      }
    }
  }

  
  public final synchronized void addScore(String name, int score) 
  {
	int count = 0;
	while (names[count] != null) {
		count++;
    	if (count == 5) break;
	}
	int max = count; 
	int great = 0;
	int k = 0;
	for (int i = 0; i < max - 1; i++) {
	    great = i;
	    for (k = i + 1; k < max; k++)
	      if (scores[k] > scores[i])
	      {
	        great = k;
	    	int temp = scores[i]; //Swap
	    	scores[i] = scores[great];
	    	scores[great] = temp;
	    	String t = names[i]; //Swap
	    	names[i] = names[great];
	    	names[great] = t;
	      }
	  }
    this.count = count;
    
	boolean found = false;
  	// On a full table, a new score replaces the lowest entry only when it is strictly higher. The
  	// table is not re-sorted until the next add or load.
  	if ((this.count == 5) && (score > scores[4]))
  	{
       names[4] = name;
       scores[4] = score;
  	}
  	else if (this.count < 5)
  	{
  		// While the table has room, an exact duplicate of both name and score is ignored.
  		for (int n = 0; n < 5; n++)
  		if ((names[n] != null) && (names[n].equals(name)) && (scores[n] ==  score))
   		{
   			found = true;
   			break;
   		 }
   		 if (!found)
   		 {
         	names[count] = name;
           	scores[count] = score;
           	this.count++;
          }
      }
      try
      {
         // Save failures are dropped. The in-memory table still keeps the new entry.
         save(true);
      }catch(Exception ex){}
    }
    
  /**
   * check if the specified score would be a highscore
   * @param score the special score
   * @return true if the special score would be a highscore, otherwise false
   */
  public final boolean isHighScore(final int score) 
  {
	int count = 0;
	while (names[count] != null) 
	{
			count++;
	    	if (count == 5) break;
	}
	// Any score counts as a high score while the table has free slots. A full table is compared
	// with its lowest score, as addScore leaves a replaced last slot unsorted.
	int lowest = scores[0];
	for (int n = 1; n < count; n++)
		if (scores[n] < lowest) lowest = scores[n];
	if ((count == 5)&&(score <= lowest))
	     return false;
	return true;
  }

}
