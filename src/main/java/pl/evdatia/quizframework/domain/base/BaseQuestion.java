package pl.evdatia.quizframework.domain.base;

/**
 * Common supertype of the question kinds, so a hint can be handed any question.
 */
public abstract class BaseQuestion {
}
