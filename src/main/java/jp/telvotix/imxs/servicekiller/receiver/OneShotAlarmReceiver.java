package jp.telvotix.imxs.servicekiller.receiver;

/**
 * Fired by the one-shot alarm. A class of its own, so that its alarm and the periodic one are
 * set and cancelled apart; it runs the same kill cycle.
 */
public class OneShotAlarmReceiver extends AlarmReceiver {
}
