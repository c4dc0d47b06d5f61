/*
 * Plain data holder for one sentence item: its text, translation and answer, two numbers (InfoID
 * and Index), a date value, an order value and a flag for showing the translation. It has no
 * logic. Every field is set and read through its own getter and setter, and unset fields keep Java
 * defaults (null, 0, false).
 */
package valdalix.model;

public class LinsenaSentence {
	private int InfoID;
	private int Index;
	private String Sentence;
	private String Translation;
	private String Answer;
	private int TheDate;
	private boolean ShowTrans;
	private int Sequence;

	public String getAnswer() {
		return Answer;
	}

	public void setAnswer(String Answer) {
		this.Answer = Answer;
	}

	public int getInfoID() {
		return InfoID;
	}

	public void setInfoID(int InfoID) {
		this.InfoID = InfoID;
	}
	
	public int getTheDate() {
		return TheDate;
	}

	public void setTheDate(int TheDate) {
		this.TheDate = TheDate;
	}

	public boolean isShowTrans() {
		return ShowTrans;
	}

	public void setShowTrans(boolean ShowTrans) {
		this.ShowTrans = ShowTrans;
	}

	public int getIndex() {
		return Index;
	}

	public void setIndex(int Index) {
		this.Index = Index;
	}

	public String getSentence() {
		return Sentence;
	}

	public void setSentence(String Sentence) {
		this.Sentence = Sentence;
	}

	public String getTranslation() {
		return Translation;
	}

	public void setTranslation(String Translation) {
		this.Translation = Translation;
	}

	public int getSequence() {
		return Sequence;
	}

	public void setSequence(int Sequence){
		this.Sequence = Sequence;
	}
}
