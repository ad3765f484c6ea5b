package brabelia;

/**
 * Propagation models of a transmitter. The instance XML names them as written here.
 */
public enum PropagationModelEnum {
    Square,
    Ommidirectional
}
