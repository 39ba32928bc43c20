/*
 * Holds one timed reading, using Double.MIN_VALUE in its number fields to mean no value, with
 * factories for empty and filled readings and getters that turn values into display text.
 */
package com.renmenia.pediatrics.view.model;

import com.renmenia.pediatrics.utilities.Kit;

public class TempDot {

	 public double temp=Double.MIN_VALUE;  //温度
	 public double humidity=Double.MIN_VALUE;  //湿度
	 public double envTemp=Double.MIN_VALUE;
	 public long date=0;
	 
	 public TempDot()
	 {
		
	 }
	 
	 public String getTemp()
	 {
		 return Kit.formatDouble(temp+"", "#.00");
	 }
	 
	 public String getHumidity()
	 {
		 // The cast truncates toward zero, so 45.8 shows as 45.
		 return (int)humidity+"";
	 }
	 
	 public static TempDot createEmpty(Long date)
	 {
		 TempDot tempDot=new TempDot();
		 tempDot.date=date;
		 return tempDot;
	 }
	 
	 public static TempDot create(long measureTime,double value)
	 {
		 TempDot tempDot=new TempDot();
		 tempDot.date=measureTime;
		 tempDot.temp=value;
		 return tempDot;
	 }
	 
	 public static boolean isEmpty(TempDot tempDot)
	 {
		 // Only temp is checked, so a reading that has a humidity but still the default temp
		 // counts as empty.
		 return (tempDot==null||tempDot.temp==Double.MIN_VALUE);
	 }

}
