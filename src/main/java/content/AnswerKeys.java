/*
 * Static table of right-answer numbers, all 0 until QuestionData.load fills it.
 */
package content;

/**
 * The 1-based number of the right answer of each of the 800 questions, in book order. Filled by
 * QuestionData.load() from the question bank.
 */
public class AnswerKeys {
    public static int[] correct = new int[800];
}
