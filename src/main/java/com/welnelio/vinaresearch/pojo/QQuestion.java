/*
 * Plain holder of one quick survey, filled through its setters; collections are stored as passed,
 * not copied. QSResultFragment draws the result map in its iteration order and shows the
 * errorMessage list, one line per entry, only when canAnswer is false.
 */
package com.welnelio.vinaresearch.pojo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A quick survey: its question, the answers (id to text), the votes (text to count), whether the
 * member may answer, and the server's reasons when not.
 */
public class QQuestion {
    private int id;
    private String title;
    private String limitedNote;
    private int limitedNoteType;
    /**
     * Maps answer id to answer text; LinkedHashMap keeps the answers in the order they were put.
     */
    private LinkedHashMap<Integer, String> questions;
    /**
     * Maps answer text to vote count, also in insertion order; two answers with the same text
     * would share one entry because the text is the key.
     */
    private LinkedHashMap<String, Integer> result;
    private boolean canAnswer;
    /**
     * When this is null or empty, QSResultFragment hides its error box.
     */
    private ArrayList<String> errorMessage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLimitedNote() {
        return limitedNote;
    }

    public void setLimitedNote(String limitedNote) {
        this.limitedNote = limitedNote;
    }

    public int getLimitedNoteType() {
        return limitedNoteType;
    }

    public void setLimitedNoteType(int limitedNoteType) {
        this.limitedNoteType = limitedNoteType;
    }

    public LinkedHashMap<Integer, String> getQuestions() {
        return questions;
    }

    public void setQuestions(LinkedHashMap<Integer, String> questions) {
        this.questions = questions;
    }

    public LinkedHashMap<String, Integer> getResult() {
        return result;
    }

    public void setResult(LinkedHashMap<String, Integer> result) {
        this.result = result;
    }

    public boolean isCanAnswer() {
        return canAnswer;
    }

    public void setCanAnswer(boolean canAnswer) {
        this.canAnswer = canAnswer;
    }

    public ArrayList<String> getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(ArrayList<String> errorMessage) {
        this.errorMessage = errorMessage;
    }
}
