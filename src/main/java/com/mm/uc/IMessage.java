package com.mm.uc;

/**
 * Message handle passed with a cell's re-initialisation (CellPlayWindow.reInit).
 */
public interface IMessage {
}
