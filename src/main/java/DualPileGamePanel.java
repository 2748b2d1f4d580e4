/*
 * Runs a two-sided pile game on top of GamePanel, and phaseCounter (0 to 3) picks how each move,
 * outcome check and state text is handled. In phase 0 each side claims a pile: selectedPiles holds
 * both claims and is copied onto pileBoard, while turnPhase, lock and the four counters carry
 * progress between beginTurn, handleSelection, applyMove and updateOutcome. Phases 2 and 3 compare
 * the two pileBoard slot values, against winThreshold or against 60, to set result, and
 * updateOutcome passes any result to notifyResult. encodeState and decodeState must run under the
 * same phaseCounter value, because the stage decides whether the two pile digits are present. Many
 * branches run on into later steps only when Game.quickMode is nonzero.
 */
import java.awt.Component;
import java.awt.Container;

// Two-sided pile game panel: turn setup, move handling and state encoding per phase.
public class DualPileGamePanel extends GamePanel {
    /**
     * 0 at start; 1 after column 8 is played in phase 0, which makes updateOutcome clear the
     * picks; 2 once lock is on in phase 0, after which beginTurn starts both side counters at -1.
     */
    private int turnPhase = 0;
    private int winThreshold = 0;  // min pile count to win
    /**
     * Indexed by side. -1 means no pile claimed yet. A claim gives the other side 1 minus the
     * claimed index, so the two entries are then 0 and 1 in either order.
     */
    private int[] selectedPiles;   // pile index chosen by each side
    /**
     * Starts a turn at 0 or -1 and is decremented on a first matching pick. applyMove sets it to
     * -1 once used; a negative value skips the decrement.
     */
    private Counter leftCounter;
    private Counter rightCounter;
    /**
     * 0 at turn start, 1 after a qualifying first selection in phase 1, 2 once applyMove handles
     * that phase-1 move, and -1 for any other phase-1 selection.
     */
    private Counter tieCounter;
    /**
     * 0 after reset; 1 on the first phase-1 decision made while moveCounter is 0; -1 afterwards,
     * or at updateOutcome if still 0.
     */
    private Counter waitCounter;

    // Create a panel for a pile-based game with the given parameters.
    public DualPileGamePanel(AppContext ctx, int c, int pSize, int wSize, boolean useBot) {
        super(ctx, c);
        winThreshold = wSize;
        selectedPiles = new int[2];
        leftCounter = new Counter();
        rightCounter = new Counter();
        tieCounter = new Counter();
        waitCounter = new Counter();
        // Must follow the winThreshold assignment, because the pile board is built with that
        // value.
        setupComponents(pSize, useBot);
    }

    // Reset the selection state to its initial values.
    protected void reset() {
        lock.setEnabled(false);
        // -1 marks both sides as unclaimed; encodeState writes it as the digit 0.
        selectedPiles[1] = selectedPiles[0] = -1;
        turnPhase = 0;
        waitCounter.setValue(0);
    }

    // Initialize the counters for the start of a turn.
    protected int beginTurn(int turn) {
        int start = super.beginTurn(turn);
        // Once past phase 0, or after turnPhase has reached 2, both side counters start at -1 so
        // applyMove never decrements them.
        if (phaseCounter.getValue() != 0 || turnPhase >= 2) {
            leftCounter.setValue(-1);
            rightCounter.setValue(-1);
        } else {
            leftCounter.setValue(0);
            rightCounter.setValue(0);
            // In quick mode the counters start disabled even in a fresh phase 0.
            if (Game.quickMode != 0) {
                leftCounter.setValue(-1);
                rightCounter.setValue(-1);
            }
        }
        tieCounter.setValue(0);
        return start;
    }

    // Check whether the cells of the current side's pile are all free.
    protected boolean isAutoMovePossible () {
        if (phaseCounter.getValue() != 0) return false;
        if (selectedPiles[currentSide] == -1) return false;
        // Pile p covers grid cells 8p+1 through 8p+7; for example pile 1 checks cells 9 to 15.
        int prefixL = 8 * selectedPiles[currentSide] + 1;
        int prefixR = 8 * selectedPiles[currentSide] + 7;
        // With justRemovable false, any active ball in the range blocks the automatic move.
        if (!isRangeOpen(prefixL, prefixR, false)) return false;
        return true;
    }

    // React to a selection of the given column.
    protected void handleSelection(int column, boolean origQuality) {
        int byClick = Game.quickMode;
        super.inputFlag.setEnabled(true);
        super.lock.setEnabled(true);
        // Only phases 1 and 3 change moveCounter, choice or tieCounter here; lock and inputFlag
        // are switched on in every phase.
        if (super.phaseCounter.getValue() == 1 || super.phaseCounter.getValue() == 3) {
            if (!origQuality) {
                // Without origQuality, moveCounter 2 makes phase-1 applyMove skip the
                // pendingChange clearing and give the result to the opponent.
                super.moveCounter.setValue(2);
                if (byClick != 0) super.choice.setEnabled(true);
            } else super.choice.setEnabled(true);
            if (super.phaseCounter.getValue() == 1) {
                // The first qualifying pick in phase 1 (origQuality and column below 9) leaves
                // tieCounter at 1; outside quick mode it returns before the -1 below.
                if (tieCounter.getValue() == 0 && origQuality && column < 9) {
                    tieCounter.setValue(1);
                    if (byClick == 0) return;
                }
                tieCounter.setValue(-1);
            }
        }
    }

    // Move on to the next step of the turn.
    protected void advancePhase() {
        // lock stays off until handleSelection runs, so an advance with no selection sets
        // moveCounter 1.
        if(!super.lock.isEnabled()) {
            super.moveCounter.setValue(1);
        } else if (super.phaseCounter.getValue() == 1 || super.phaseCounter.getValue() == 3) {
            super.moveCounter.setValue(2);
        }
    }

    // Apply the move for the given column; a column of 0 or less ends the turn.
    protected void applyMove(int column, boolean origQuality) {
        int byClick = Game.quickMode;
        int domain = 0;
        super.applyMove(column, origQuality);
        // moveCounter 3, which the column-8 branch below sets, stops any further handling.
        if (super.moveCounter.getValue() == 3) return;
        if (super.phaseCounter.getValue() == 0) {
            if (column > 0) {
                // Column 8 before turnPhase 2 sets turnPhase 1 so updateOutcome clears both picks;
                // rightCounter going from 0 to 1 records that this happened.
                if (column == 8 && turnPhase < 2) {
                    super.moveCounter.setValue(3);
                    turnPhase = 1;
                    leftCounter.setValue(-1);
                    if (rightCounter.getValue() == 0) rightCounter.setValue(1);
                    return;
                } else {
                    // Each break pick jumps to the slot update below. Outside quick mode the first
                    // matching case ends the block; in quick mode the cases run one after another.
                    pick: {
                        if (selectedPiles[0] == -1) {
                            if (column != 8) {
                                // Integer division maps columns 1 to 7 to pile 0 and 9 to 15 to
                                // pile 1; side 0 playing column 10 gives selectedPiles {1, 0}.
                                selectedPiles[currentSide] = column / 8;
                                selectedPiles[1 - currentSide] = 1 - selectedPiles[currentSide];
                                super.pileBoard.setValues(selectedPiles);
                                super.pendingChange = false;
                                if (leftCounter.getValue() < 0) break pick;
                                leftCounter.decrement();
                                if (byClick == 0) break pick;
                            }
                            // Column 8 with no pile claimed hands a forced result to the opponent.
                            super.result = 1 - currentSide;
                            super.resultForced = true;
                            leftCounter.setValue(-1);
                            if (byClick == 0) break pick;
                        }
                        if (column != 8) {
                            // Playing again in one's own pile clears pendingChange; a column in
                            // the other pile sets it to true.
                            if (selectedPiles[currentSide] == column / 8) {
                                super.pendingChange = false;
                                if (leftCounter.getValue() < 0) break pick;
                                leftCounter.decrement();
                                if (byClick == 0) break pick;
                            }
                            super.pendingChange = true;
                            leftCounter.setValue(-1);
                            if (byClick == 0) break pick;
                        }
                        // Column 8 after a claim: the current side takes the result only if its
                        // pile cells are free or only dropping, origQuality holds and moveCounter
                        // is 0; otherwise the opponent gets a forced result.
                        if (isRangeOpen(8 * selectedPiles[currentSide] + 1, 8 * selectedPiles[currentSide] + 7, true) && origQuality && super.moveCounter.getValue() == 0) {
                            super.result = currentSide;
                            if (byClick != 0) {
                                super.result = 1 - currentSide;
                                super.resultForced = true;
                            }
                        } else {
                            super.result = 1 - currentSide;
                            super.resultForced = true;
                        }
                        leftCounter.setValue(-1);
                    }
                }
                // The two entries are 0 and 1 in opposite order, so selectedPiles[p] is also the
                // side owning pile p. With {1, 0}, column 3 is in pile 0 and writes slot 1.
                domain = column == 8 ? currentSide : selectedPiles[column / 8];
                super.pileBoard.setSlotValue(domain, column);
                if (byClick == 0) {
                    return;
                }
            }
            // An unforced result is handed to the other side, so result 0 becomes 1; a forced
            // result stays as set.
            if (super.result >= 0 && !super.resultForced) super.result = 1 - super.result;
            super.moveCounter.setValue(2);
            leftCounter.setValue(-1);
        } else if (super.phaseCounter.getValue() == 1) {
            if (column > 0) {
                decide: {
                    if (column < 9) {
                        // Columns below 9 only clear pendingChange, and only when moveCounter is
                        // 0; column 9 and up, or the quick-mode run-on, decide the result.
                        if (super.moveCounter.getValue() != 0) break decide;
                        super.pendingChange = false;
                        if (byClick == 0) break decide;
                    }
                    if (super.moveCounter.getValue() == 0) {
                        super.result = currentSide;
                        // Only the first decision sets waitCounter to 1; in quick mode it is
                        // forced to the opponent at once.
                        if (waitCounter.getValue() == 0) {
                            waitCounter.setValue(1);
                            if (byClick != 0) {
                                super.result = 1 - currentSide;
                                super.resultForced = true;
                                waitCounter.setValue(-1);
                            }
                        }
                    } else {
                        super.result = 1 - currentSide;
                        super.resultForced = true;
                        waitCounter.setValue(-1);
                    }
                    // Moves the mark that handleSelection set (1) on to 2.
                    if (tieCounter.getValue() == 1) tieCounter.setValue(2);
                }
                super.pileBoard.setSlotValue(currentSide, column);
                if (byClick == 0) return;
            }
            if (super.result >= 0 && !super.resultForced) super.result = 1 - super.result;
            super.moveCounter.setValue(2);
        } else if (super.phaseCounter.getValue() == 2) {
            if (column > 0) {
                super.pileBoard.setSlotValue(currentSide, column);
                super.pileBoard.setSlotExtra(currentSide, 1);
                super.pendingChange = false;
                if (byClick == 0) {
                    return;
                }
            }
            super.pileBoard.setSlotExtra(currentSide, -1);
            super.moveCounter.setValue(2);
        } else if (super.phaseCounter.getValue() == 3) {
            if (column > 0) {
                // choice comes from handleSelection: when enabled the current side's slot is
                // written, otherwise the opponent's.
                if (super.choice.isEnabled()) {
                    domain = currentSide;
                } else {
                    domain = 1 - currentSide;
                }
                super.pileBoard.setSlotValue(domain, column);
                super.pileBoard.setSlotExtra(domain, column);
                if (super.choice.isEnabled()) super.pendingChange = false;
                if (byClick == 0) return;
            }
            super.moveCounter.setValue(2);
        }
    }

    // Update the turn state after a move and report a result once one is decided.
    protected void updateOutcome(int additional) {
        int leftPile = 0, rightPile = 0;
        if (phaseCounter.getValue() == 0) {
            // This runs before the turnPhase 1 check, so one call never both raises turnPhase to 2
            // and clears the picks.
            if (turnPhase == 0 && lock.isEnabled()) {
                turnPhase = 2;
            }
            if (turnPhase == 1) {
                super.pileBoard.resetSlots();
                selectedPiles[1] = selectedPiles[0] = -1;
                turnPhase = 0;
                lock.setEnabled(false);
            }
        }
        if (phaseCounter.getValue() == 1) {
            if (waitCounter.getValue() == 0) {
                waitCounter.setValue(-1);
            }
        }
        if (phaseCounter.getValue() == 2) {
            leftPile = super.pileBoard.getSlotValue(0);
            rightPile = super.pileBoard.getSlotValue(1);
            // Later checks override earlier ones: with threshold 5, left 6 and right 5 give 1, and
            // both at 6 give 2.
            if (leftPile >= winThreshold) super.result = 0;
            if (rightPile >= winThreshold) super.result = 1;
            if (leftPile == rightPile && leftPile >= winThreshold) super.result = 2;
            // With no result yet and additional at most 1, a grid offer that is accepted ends the
            // move.
            if (super.result == -1 && additional <= 1 && super.grid.offer(1, super.pileBoard.getSlotFlags())) super.moveCounter.setValue(2);
        }
        if (super.phaseCounter.getValue() == 3) {
            leftPile = super.pileBoard.getSlotValue(0);
            rightPile = super.pileBoard.getSlotValue(1);
            // The larger pile above 60 wins, and equal piles above 60 give 1; for example 61
            // against 58 gives 0. Exactly 60 each gives 2.
            if (leftPile > 60 || rightPile > 60) super.result = leftPile > rightPile ? 0 : 1;
            if (leftPile == 60 && rightPile == 60) super.result = 2;
        }
        // result -1 means undecided, so no notification is sent.
        if (super.result >= 0) {
            notifyResult(super.result);
        }
    }

    // Return the state string describing the current phase.
    protected String describeState () {
        int byClick = Game.quickMode;
        String phaseInfo = super.describeState();
        if (super.phaseCounter.getValue() == 0) {
            // Phase 0 appends the two side counters, for example "0,-1".
            phaseInfo += leftCounter.getValue() + "," + rightCounter.getValue();
            if (byClick == 0) return phaseInfo;
        }
        if (super.phaseCounter.getValue() == 1) {
            phaseInfo += tieCounter.getValue() + "," + waitCounter.getValue();
            if (byClick == 0) return phaseInfo;
        }
        if (super.phaseCounter.getValue() == 2 || super.phaseCounter.getValue() == 3) {
            phaseInfo += super.pileBoard.getSlotValue(0) + "," + super.pileBoard.getSlotValue(1);
        }
        return phaseInfo;
    }

    // Provide the separator for components in the state string.
    protected String getSeparator() {
        return "-";
    }

    // Return a short text describing the complete state.
    protected String encodeState () {
        // With lock on, stage 0 and selectedPiles {1, 0}, the prefix is "t21" and the slot text
        // follows.
        String prefix = lock.isEnabled() ? "t" : "f";
        int stage = phaseCounter.getValue();
        if (stage == 0) prefix += (selectedPiles[0] + 1) + "" + (selectedPiles[1] + 1);
        return prefix + super.pileBoard.getSlotText(stage);
    }

    // Restore the state from a short text produced by encodeState.
    protected void decodeState (String state) {
        lock.setEnabled(state.charAt(0) == 't');
        String slots = state.substring(1);
        int stage = phaseCounter.getValue();
        if (stage == 0) {
            // Each pick is read as one digit, so this matches encodeState only while pile indexes
            // stay below 9.
            selectedPiles[0] = Integer.parseInt(slots.substring(0, 1)) - 1;
            selectedPiles[1] = Integer.parseInt(slots.substring(1, 2)) - 1;
            super.pileBoard.setValues(selectedPiles);
            slots = slots.substring(2);
        }
        super.pileBoard.setSlotText(stage, slots);
    }

// Non-public
// The constructor calls this method to build the graphical interface.
    private void setupComponents(int pileSize, boolean useBot) {
        // The layout must exist before the panels are added; the renderer is attached after the
        // grid is built.
        super.initLayout(useBot);
        super.pileBoard = new GamePanel2(super.context, this, pileSize, winThreshold, false, 750, 70);
        super.pileBoard.setLocation(5, 0);
        this.add(super.pileBoard);
        super.grid = new BallAimPanel(super.context, this, super.context.record, false);
        super.grid.setLocation(5, 80);
        this.add(super.grid);
        BoardRenderer gr = new BoardRenderer(super.context, this, super.grid, true, false);
        super.grid.setRenderer(gr);
        super.infoPanel = new InfoPanel(super.context, this, useBot, 125, 220);
        super.infoPanel.setLocation(630, 190);
        this.add(super.infoPanel);
    }

// Checks the grid cells from prefixL to prefixR inclusive.
// Returns false if a cell is occupied (and, if justRemovable, not removable); otherwise true.
    private boolean isRangeOpen (int prefixL, int prefixR, boolean justRemovable) {
        int byClick = Game.quickMode;
        for (int i = prefixL; i <= prefixR; i++) {
            if (super.grid.balls[i].isActive()) {
                if (!justRemovable) return false;
                if (!super.grid.balls[i].isDropping()) return false;
            }
            // In quick mode only the first cell of the range is examined.
            if (byClick != 0) break;
        }
        return true;
    }
}
