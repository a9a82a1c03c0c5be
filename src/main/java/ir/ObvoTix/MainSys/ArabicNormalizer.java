package ir.ObvoTix.MainSys;

public class ArabicNormalizer {
	
	 
	
	// Replaces Persian yeh with Arabic yeh, Arabic kaf with Persian keheh, and strips apostrophes
	public static String ConvY(String charSequence)
	 { 
		return charSequence.replace("\u06cc", "\u064a").replace("\u0643", "\u06a9").replace("'", ""); 
	 }
	
	 
}
