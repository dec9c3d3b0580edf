/*
 * Shows a text file in an editable view. The path comes from the FILE_NAME intent extra and is
 * also used as the title. The file is read line by line into the EditText, and any read error is
 * shown through GugleUtils.showMessage.
 */
package com.ixmetia.battery.tianneng.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.util.GugleUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class NotePadActivity extends BaseActivity {
	@Override 
	protected void onCreate(Bundle savedInstanceState)   {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notepad); 
		EditText mctv = (EditText)findViewById(R.id.notepadView); 
		mctv.setTextColor(Color.WHITE);
		mctv.setBackgroundColor(Color.GRAY);
		String fileName = getIntent().getStringExtra("FILE_NAME");
		setTitle(fileName);
		BufferedReader in = null;
		File file = new File(fileName);
		try {
			FileInputStream fis = new FileInputStream(file);
			// Bytes are decoded with the platform default charset.
			InputStreamReader isr = new InputStreamReader(fis);
			in = new BufferedReader(isr);
			String content;
			// readLine strips line endings, so each line gets "\n" added back; a file "a\nb" shows
			// as "a\nb\n".
			while ((content = in.readLine()) != null)
			{
				mctv.append(content);
				mctv.append("\n");
			}
		}
		catch (IOException ioe)
		{
			GugleUtils.showMessage(this,ioe.getMessage());
		}
		finally
		{
			// Closing the BufferedReader also closes the reader and stream under it. in stays null
			// when opening the file fails, so nothing is closed in that case.
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException ioe2)
				{
					GugleUtils.showMessage(this,ioe2.getMessage());
				}
			}
		}
	}
}
