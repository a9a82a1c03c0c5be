/*
 * Saves a string array as newline-separated lines in one file per class name under the save
 * directory, reads it back into a fixed-size array, and deletes it; all three methods build the
 * same path from the class name.
 */
package ir.ObvoTix.MainSys;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class StateStorage {

    public static void SaveState (String[] ArraySave , String Class ) {
        try {
            // Build path of save file and create file
            File myFile = new File((StoragePaths.PathSave + "/"+ Class +".zip").replace("ir.ObvoTix.MainSys.", ""));
            myFile.createNewFile();

            // Write lines to file, one per entry
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            String W = "";
            // Every entry, the last included, ends with a newline; a null entry is written as the
            // text null.
            for (int i = 0; i != ArraySave.length ; i++)
            W = W + ArraySave[i] + "\n";
            myOutWriter.append(W);

            // Closing object
            myOutWriter.close();
            fOut.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String[] ReadState (String Class) {
        // Holds at most 15 lines; slots after the last line read stay null, and a missing file
        // leaves all of them null.
        String R[] = new String[15];
        try {
            // Read lines of save file from path
            FileInputStream fis = new FileInputStream(new File((StoragePaths.PathSave + "/"+Class+".zip")
                    .replace("ir.ObvoTix.MainSys.",""))
            );
            InputStreamReader charsetReader =  new InputStreamReader(fis, "UTF-8");
            BufferedReader in = new BufferedReader(charsetReader);
            String line;
            int i = 0;
            while ((line = in.readLine()) != null)
            {
                R[i++] = line;
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Return lines read from file
        return R;
    }

    public static void Remove ( String Class) {
        // Build path of save file
        File file = new File((StoragePaths.PathSave + "/"+ Class +".zip").replace("ir.ObvoTix.MainSys.",""));
        // Delete File
        file.delete();

    }

}
