package oblano.model;

import java.util.List;

/**
 * The feedback and error reports of one user. The list stays null when the reply leaves it out.
 */
public class FeedbackResult {
    private Integer status;
    /**
     * Check for null before iterating, as handleFeedbackResult does.
     */
    private List<Feedback> feedbackList;

    public Integer getStatus() {
        return status;
    }

    public List<Feedback> getFeedbackList() {
        return feedbackList;
    }
}
