/*
 * Pairs an int index with a FullWord. The constructor sets only the index, so the word stays null
 * until setWord is called.
 */
package valdalix.model;

public class ChoiceWord {
	
	public int getIndex() {
		return Index;
	}

	public void setIndex(int index) {
		Index = index;
	}

	private int Index;
	private FullWord word;
	
	public ChoiceWord (int index){
		Index = index;
	}
	
	public FullWord getWord() {
		return word;
	}

	public void setWord(FullWord word) {
		this.word = word;
	}
}
