package dead.biathlonity.relay;

import java.util.List;
import java.util.UUID;

/**
 * Автомат состояний передачи эстафеты.
 *
 * <p>В режиме <b>TOUCH</b> передача завершается нажатием следующего участника,
 * в режиме <b>DEFAULT</b> — сразу при пересечении точки передачи.</p>
 *
 * <p>Автомат хранит только состояние.</p>
 */
public final class RelayStateMachine {
    /** Состояние текущего этапа. */
    public enum State {
        /** WAITING_START: ожидается старт этапа. */
        WAITING_START,
        /** LEG_RUNNING: этап идёт. */
        LEG_RUNNING,
        /** LEG_ARMED: участник в последний раз покинул огневой рубеж. */
        LEG_ARMED,
        /** TOUCH_READY: ожидается нажатие следующего участника. */
        TOUCH_READY,
        /** FINISHED: держатель последнего этапа финишировал. */
        FINISHED,
        /** DNF: команда снята. */
        DNF
    }

    /** События, возвращаемые переходами автомата. */
    public enum Event {
        LEG_STARTED,
        /** Участник в последний раз покинул огневой рубеж. */
        ARMED,
        /** TOUCH-режим: следующий участник может нажать. */
        TOUCH_READY,
        /** Включить свечение. */
        GLOW_ON,
        /** Включить замедление. */
        SLOW_ON,
        /** Лига передана следующему участнику. */
        HANDOVER,
        FINISHED,
        DNF
    }

    private final RelayHandoverMode mode;
    private final List<UUID> athletes;

    private State state = State.WAITING_START;
    private int currentLeg = 1;
    private boolean touchHighlighted;

    /**
     * @param athletes состав по этапам; индекс 0 соответствует этапу 1
     */
    public RelayStateMachine(RelayHandoverMode mode, List<UUID> athletes) {
        // An empty roster would make currentAthlete() fail, so construction rejects it.
        if (athletes == null || athletes.isEmpty()) {
            throw new IllegalArgumentException("legAthletes must not be empty");
        }
        this.mode = mode == null ? RelayHandoverMode.DEFAULT : mode;
        // An immutable copy; later changes to the caller's list do not alter the roster. A null
        // element throws here.
        this.athletes = List.copyOf(athletes);
    }

    public RelayHandoverMode mode() {
        return mode;
    }

    public State state() {
        return state;
    }

    public int currentLeg() {
        return currentLeg;
    }

    public int legCount() {
        return athletes.size();
    }

    public UUID currentAthlete() {
        // currentLeg is 1-based and stays within 1..size, because completeHandover only advances
        // when a next receiver exists.
        return athletes.get(currentLeg - 1);
    }

    /** @return следующий участник либо {@code null}, если текущий бежит последний этап */
    public UUID nextReceiver() {
        return currentLeg < athletes.size() ? athletes.get(currentLeg) : null;
    }

    /** Запускает текущий этап. */
    public List<Event> startLeg(int leg) {
        // Starting the wrong leg or restarting a running one is ignored, so repeated calls are
        // harmless.
        if (state != State.WAITING_START || leg != currentLeg) {
            return List.of();
        }
        state = State.LEG_RUNNING;
        touchHighlighted = false;
        return List.of(Event.LEG_STARTED);
    }

    /** Участник в последний раз покинул огневой рубеж. */
    public List<Event> onLastLeaveShooting() {
        if (state != State.LEG_RUNNING) {
            return List.of();
        }
        state = State.LEG_ARMED;
        return List.of(Event.ARMED);
    }

    /**
     * Пересечена точка подсветки. В TOUCH-режиме один раз за этап включает
     * свечение и замедление.
     */
    public List<Event> onHighlightCrossed() {
        // Glow fires at most once per leg and never on the last leg, since there is no one to hand
        // over to.
        if (mode != RelayHandoverMode.TOUCH || touchHighlighted || nextReceiver() == null) {
            return List.of();
        }
        if (state != State.LEG_RUNNING && state != State.LEG_ARMED) {
            return List.of();
        }
        touchHighlighted = true;
        return List.of(Event.GLOW_ON, Event.SLOW_ON);
    }

    /**
     * Пересечена точка передачи. DEFAULT передаёт этап сразу,
     * TOUCH переводит её в ожидание нажатия.
     */
    public List<Event> onHandoverCrossed() {
        if (state != State.LEG_ARMED) {
            return List.of();
        }
        // On the last leg the state stays LEG_ARMED and the leg ends through onFinish.
        if (nextReceiver() == null) {
            // Последний этап: передавать некому.
            return List.of();
        }
        if (mode == RelayHandoverMode.DEFAULT) {
            return completeHandover();
        }
        state = State.TOUCH_READY;
        return List.of(Event.TOUCH_READY);
    }

    /** Нажатие по следующему участнику. */
    public List<Event> onTouchClick(UUID clicked) {
        // Only a click on exactly the next athlete completes the handover; other players' clicks
        // return no events.
        if (mode != RelayHandoverMode.TOUCH || state != State.TOUCH_READY || clicked == null) {
            return List.of();
        }
        UUID receiver = nextReceiver();
        if (receiver == null || !receiver.equals(clicked)) {
            return List.of();
        }
        return completeHandover();
    }

    /** Следующий участник отключился до передачи: снимается вся команда. */
    public List<Event> onReceiverOffline(UUID player) {
        // A receiver going offline matters only while a touch is awaited; in DEFAULT mode it never
        // causes a DNF.
        if (mode != RelayHandoverMode.TOUCH || state != State.TOUCH_READY) {
            return List.of();
        }
        UUID receiver = nextReceiver();
        if (player == null || receiver == null || !receiver.equals(player)) {
            return List.of();
        }
        return dnf();
    }

    /** Снимает команду, если гонка ещё не завершена. */
    public List<Event> onTeamDnf() {
        if (isDone()) return List.of();
        return dnf();
    }

    public boolean isGlowActive() {
        return touchHighlighted;
    }

    /** Финиш последнего этапа. */
    public List<Event> onFinish() {
        // Only the last leg can finish; a finish signal on an earlier leg is ignored.
        if (isDone() || currentLeg != athletes.size()) {
            return List.of();
        }
        if (state != State.LEG_RUNNING && state != State.LEG_ARMED && state != State.TOUCH_READY) {
            return List.of();
        }
        state = State.FINISHED;
        return List.of(Event.FINISHED);
    }

    /** Сбрасывает автомат в начальное состояние. */
    public void onStop() {
        // Does not touch FINISHED or DNF guards: any state, including done states, returns to leg
        // 1.
        state = State.WAITING_START;
        currentLeg = 1;
        touchHighlighted = false;
    }

    public boolean isDone() {
        return state == State.FINISHED || state == State.DNF;
    }

    /**
     * Resets the glow flag so the next leg can highlight again.
     */
    private List<Event> completeHandover() {
        if (nextReceiver() == null) {
            return List.of();
        }
        currentLeg++;
        state = State.WAITING_START;
        touchHighlighted = false;
        return List.of(Event.HANDOVER);
    }

    private List<Event> dnf() {
        state = State.DNF;
        touchHighlighted = false;
        return List.of(Event.DNF);
    }
}
