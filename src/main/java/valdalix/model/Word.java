/*
 * Plain holder for one word's recitation record: hardness, recite count, accuracy, ability and a
 * day-based recite time convertible to Java milliseconds.
 */
package valdalix.model;

public class Word {
	private int ID;
	private byte Hardness;
	private short ReciteCount;
	private byte Accuracy;
	private double ReciteTime;
	private short Ability;

	public int getReciteCount() {
		return ReciteCount;
	}

	public int getHardness() {
		return Hardness;
	}

	/**
	 * Values 1, 2 and 3 map to three labels; any other value, including 0, keeps the default
	 * label.
	 */
	public String getHardnessString() {
		String s = "未定";
		switch (getHardness()) {
		case 1:
			s = "容易";
			break;
		case 2:
			s = "中等";
			break;
		case 3:
			s = "困难";
			break;

		}
		return s;
	}

	public void setHardness(byte hardness) {
		Hardness = hardness;
	}

	public void setReciteCount(short reciteCount) {
		ReciteCount = reciteCount;
	}

	public int getAccuracy() {
		return Accuracy;
	}

	public void setAccuracy(byte accuracy) {
		Accuracy = accuracy;
	}

	// Converts the stored day-based time (Delphi epoch) to Java milliseconds
	public long getReciteJavaTime() {
		long dayMillis = 86400000;
		long delphiOffset = 2209161600000L;
		double days = ReciteTime;
		// Days are capped at 100000 and the result floored at 100000 ms; e.g. 25570 days gives
		// 2,209,248,000,000 - 2,209,161,600,000 = 86,400,000.
		days=Math.min(days, 100000);
		long javaTime=(long)(days * dayMillis) - delphiOffset;
		javaTime=Math.max(100000, javaTime);
		return javaTime;
	}

	public double getReciteTime() {
		return ReciteTime;
	}

	public void setReciteTime(double reciteTime) {
		ReciteTime = reciteTime;
	}

	public int getAbility() {
		return Ability;
	}

	public void setAbility(short ability) {
		Ability = ability;
	}

	public void setID(int id) {
		ID = id;
	}

	public int getID() {
		return ID;
	}

}
