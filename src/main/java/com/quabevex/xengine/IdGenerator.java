package com.quabevex.xengine;

/**
 * Hands out sequential integer ids.
 */
public class IdGenerator {
	
	/**
	 * Pre-increment, so the first id handed out is 1, never 0.
	 */
	protected static int nextId(){
		return ++idCounter;
	}
	/**
	 * Field initializers run in textual order. This line must stay above the sequence fields:
	 * below them, its = 0 would run after they took 1 to 73, and later nextId calls would hand out
	 * 1 again.
	 */
	private static int idCounter = 0;
	/**
	 * The fields take 1, 2, 3 and so on in declaration order, so inserting or moving a line
	 * renumbers every field after it. They are not compile-time constants, so they cannot serve as
	 * switch case labels.
	 */
	public static final int sequenceId1 = IdGenerator.nextId( );	
	public static final int sequenceId2 = IdGenerator.nextId( );	
	public static final int sequenceId3 = IdGenerator.nextId( );	
	public static final int sequenceId4 = IdGenerator.nextId( );	
	public static final int sequenceId5 = IdGenerator.nextId( );	
	public static final int sequenceId6 = IdGenerator.nextId( );	
	public static final int sequenceId7 = IdGenerator.nextId( );	
	public static final int sequenceId8 = IdGenerator.nextId( );	
	public static final int sequenceId9 = IdGenerator.nextId( );	
	public static final int sequenceId10 = IdGenerator.nextId( );	
	public static final int sequenceId11 = IdGenerator.nextId( );	
	public static final int sequenceId12 = IdGenerator.nextId( );	
	public static final int sequenceId13 = IdGenerator.nextId( );	
	public static final int sequenceId14 = IdGenerator.nextId( );	
	public static final int sequenceId15 = IdGenerator.nextId( );	
	public static final int sequenceId16 = IdGenerator.nextId( );	
	public static final int sequenceId17 = IdGenerator.nextId( );	
	public static final int sequenceId18 = IdGenerator.nextId( );	
	public static final int sequenceId19 = IdGenerator.nextId( );	
	public static final int sequenceId20 = IdGenerator.nextId( );	
	public static final int sequenceId21 = IdGenerator.nextId( );	
	public static final int sequenceId22 = IdGenerator.nextId( );	
	public static final int sequenceId23 = IdGenerator.nextId( );	
	public static final int sequenceId24 = IdGenerator.nextId( );	
	public static final int sequenceId25 = IdGenerator.nextId( );	
	public static final int sequenceId26 = IdGenerator.nextId( );	
	public static final int sequenceId27 = IdGenerator.nextId( );	
	public static final int sequenceId28 = IdGenerator.nextId( );	
	public static final int sequenceId29 = IdGenerator.nextId( );	
	public static final int sequenceId30 = IdGenerator.nextId( );	
	public static final int sequenceId31 = IdGenerator.nextId( );	
	public static final int sequenceId32 = IdGenerator.nextId( );	
	public static final int sequenceId33 = IdGenerator.nextId( );	
	public static final int sequenceId34 = IdGenerator.nextId( );	
	public static final int sequenceId35 = IdGenerator.nextId( );	
	public static final int sequenceId36 = IdGenerator.nextId( );	
	public static final int sequenceId37 = IdGenerator.nextId( );	
	public static final int sequenceId38 = IdGenerator.nextId( );	
	public static final int sequenceId39 = IdGenerator.nextId( );	
	public static final int sequenceId40 = IdGenerator.nextId( );	
	public static final int sequenceId41 = IdGenerator.nextId( );	
	public static final int sequenceId42 = IdGenerator.nextId( );	
	public static final int sequenceId43 = IdGenerator.nextId( );	
	public static final int sequenceId44 = IdGenerator.nextId( );	
	public static final int sequenceId45 = IdGenerator.nextId( );	
	public static final int sequenceId46 = IdGenerator.nextId( );	
	public static final int sequenceId47 = IdGenerator.nextId( );	
	public static final int sequenceId48 = IdGenerator.nextId( );	
	public static final int sequenceId49 = IdGenerator.nextId( );	
	public static final int sequenceId50 = IdGenerator.nextId( );	
	public static final int sequenceId51 = IdGenerator.nextId( );	
	public static final int sequenceId52 = IdGenerator.nextId( );	
	public static final int sequenceId53 = IdGenerator.nextId( );	
	public static final int sequenceId54 = IdGenerator.nextId( );	
	public static final int sequenceId55 = IdGenerator.nextId( );	
	public static final int sequenceId56 = IdGenerator.nextId( );	
	public static final int sequenceId57 = IdGenerator.nextId( );	
	public static final int sequenceId58 = IdGenerator.nextId( );	
	public static final int sequenceId59 = IdGenerator.nextId( );	
	public static final int sequenceId60 = IdGenerator.nextId( );	
	public static final int sequenceId61 = IdGenerator.nextId( );	
	public static final int sequenceId62 = IdGenerator.nextId( );	
	public static final int sequenceId63 = IdGenerator.nextId( );	
	public static final int sequenceId64 = IdGenerator.nextId( );	
	public static final int sequenceId65 = IdGenerator.nextId( );	
	public static final int sequenceId66 = IdGenerator.nextId( );	
	public static final int sequenceId67 = IdGenerator.nextId( );	
	public static final int sequenceId68 = IdGenerator.nextId( );	
	public static final int sequenceId69 = IdGenerator.nextId( );	
	public static final int sequenceId70 = IdGenerator.nextId( );	
	public static final int sequenceId71 = IdGenerator.nextId( );	
	public static final int sequenceId72 = IdGenerator.nextId( );	
	public static final int sequenceId73 = IdGenerator.nextId( );	
}
