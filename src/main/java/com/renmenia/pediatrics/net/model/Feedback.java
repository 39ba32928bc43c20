/*
 * Holds one feedback text; content starts as null, unlike the empty-string defaults in other
 * models.
 */
package com.renmenia.pediatrics.net.model;

/*
* 帮助与反馈
* 
*/
public class Feedback {

	public String content;
}
