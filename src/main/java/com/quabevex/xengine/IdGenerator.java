/*
 * Gives each named constant a distinct int when the class initializes, by calling nextId in
 * declaration order. The constants get 1 through 73 with no gaps, and 0 is never handed out. The
 * values therefore depend only on the order of the declarations below, not on the names.
 */
package com.quabevex.xengine;

/**
 * Hands out sequential integer ids.
 */
public class IdGenerator {
	
	/**
	 * This is a pre-increment, so the first id is 1 rather than 0. Any call made after class
	 * initialization continues from 74.
	 */
	protected static int nextId(){
		return ++idCounter;
	}
	/**
	 * This declaration must stay above the constants. Static initializers run in text order, so if
	 * it came after them, its = 0 would reset the counter after they were assigned. Later nextId
	 * calls would then repeat ids starting from 1.
	 */
	private static int idCounter = 0;
	/**
	 * particleId is 1 and emitterId is 2.
	 */
	public static final int particleId = IdGenerator.nextId( );	
	public static final int emitterId = IdGenerator.nextId( );	
	/**
	 * The digit ids run from 3 for fontNumber0 to 12 for fontNumber9.
	 */
	public static final int fontNumber0 = IdGenerator.nextId( );	
	public static final int fontNumber1 = IdGenerator.nextId( );	
	public static final int fontNumber2 = IdGenerator.nextId( );	
	public static final int fontNumber3 = IdGenerator.nextId( );	
	public static final int fontNumber4 = IdGenerator.nextId( );	
	public static final int fontNumber5 = IdGenerator.nextId( );	
	public static final int fontNumber6 = IdGenerator.nextId( );	
	public static final int fontNumber7 = IdGenerator.nextId( );	
	public static final int fontNumber8 = IdGenerator.nextId( );	
	public static final int fontNumber9 = IdGenerator.nextId( );	
	/**
	 * Lowercase letters follow alphabetically: fontSmallA is 13 and fontSmallZ is 38.
	 */
	public static final int fontSmallA = IdGenerator.nextId( );	
	public static final int fontSmallB = IdGenerator.nextId( );	
	public static final int fontSmallC = IdGenerator.nextId( );	
	public static final int fontSmallD = IdGenerator.nextId( );	
	public static final int fontSmallE = IdGenerator.nextId( );	
	public static final int fontSmallF = IdGenerator.nextId( );	
	public static final int fontSmallG = IdGenerator.nextId( );	
	public static final int fontSmallH = IdGenerator.nextId( );	
	public static final int fontSmallI = IdGenerator.nextId( );	
	public static final int fontSmallJ = IdGenerator.nextId( );	
	public static final int fontSmallK = IdGenerator.nextId( );	
	public static final int fontSmallL = IdGenerator.nextId( );	
	public static final int fontSmallM = IdGenerator.nextId( );	
	public static final int fontSmallN = IdGenerator.nextId( );	
	public static final int fontSmallO = IdGenerator.nextId( );	
	public static final int fontSmallP = IdGenerator.nextId( );	
	public static final int fontSmallQ = IdGenerator.nextId( );	
	public static final int fontSmallR = IdGenerator.nextId( );	
	public static final int fontSmallS = IdGenerator.nextId( );	
	public static final int fontSmallT = IdGenerator.nextId( );	
	public static final int fontSmallU = IdGenerator.nextId( );	
	public static final int fontSmallV = IdGenerator.nextId( );	
	public static final int fontSmallW = IdGenerator.nextId( );	
	public static final int fontSmallX = IdGenerator.nextId( );	
	public static final int fontSmallY = IdGenerator.nextId( );	
	public static final int fontSmallZ = IdGenerator.nextId( );	
	/**
	 * Uppercase letters continue the sequence: fontLargeA is 39 and fontLargeZ is 64.
	 */
	public static final int fontLargeA = IdGenerator.nextId( );	
	public static final int fontLargeB = IdGenerator.nextId( );	
	public static final int fontLargeC = IdGenerator.nextId( );	
	public static final int fontLargeD = IdGenerator.nextId( );	
	public static final int fontLargeE = IdGenerator.nextId( );	
	public static final int fontLargeF = IdGenerator.nextId( );	
	public static final int fontLargeG = IdGenerator.nextId( );	
	public static final int fontLargeH = IdGenerator.nextId( );	
	public static final int fontLargeI = IdGenerator.nextId( );	
	public static final int fontLargeJ = IdGenerator.nextId( );	
	public static final int fontLargeK = IdGenerator.nextId( );	
	public static final int fontLargeL = IdGenerator.nextId( );	
	public static final int fontLargeM = IdGenerator.nextId( );	
	public static final int fontLargeN = IdGenerator.nextId( );	
	public static final int fontLargeO = IdGenerator.nextId( );	
	public static final int fontLargeP = IdGenerator.nextId( );	
	public static final int fontLargeQ = IdGenerator.nextId( );	
	public static final int fontLargeR = IdGenerator.nextId( );	
	public static final int fontLargeS = IdGenerator.nextId( );	
	public static final int fontLargeT = IdGenerator.nextId( );	
	public static final int fontLargeU = IdGenerator.nextId( );	
	public static final int fontLargeV = IdGenerator.nextId( );	
	public static final int fontLargeW = IdGenerator.nextId( );	
	public static final int fontLargeX = IdGenerator.nextId( );	
	public static final int fontLargeY = IdGenerator.nextId( );	
	public static final int fontLargeZ = IdGenerator.nextId( );	
	/**
	 * Punctuation runs from 65 for fontColon through 68 for fontSpace to 73 for fontPlus. A
	 * constant inserted anywhere in this list shifts every id after it up by one, and so does
	 * reordering.
	 */
	public static final int fontColon = IdGenerator.nextId( );	
	public static final int fontExclamationMark = IdGenerator.nextId( );	
	public static final int fontQuestionMark = IdGenerator.nextId( );	
	public static final int fontSpace = IdGenerator.nextId( );	
	public static final int fontComma = IdGenerator.nextId( );	
	public static final int fontHyphen = IdGenerator.nextId( );	
	public static final int fontApostrophe = IdGenerator.nextId( );	
	public static final int fontDot = IdGenerator.nextId( );	
	public static final int fontPlus = IdGenerator.nextId( );	
}
