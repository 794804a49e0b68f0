package com.calsatec.chat.topic;

import com.calsatec.sdk.body.TopicBody;

import java.util.List;

/**
 * Declares five callbacks: addInputView for one content body or a list, addTopicContent taking a
 * list, and two methods with no arguments.
 */
public interface NewTopicListener {

    void addInputView(TopicBody.TopicContentBody topicContentBody);

    void addInputView(List<TopicBody.TopicContentBody> list);

    void hideInputControl();

    void clearControlBarText();

    void addTopicContent(List<TopicBody.TopicContentBody> list);
}
