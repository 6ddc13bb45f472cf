package recursos;

/**
 * Clase creada para poder lanzar excepciones cuando algo no esté en su sitio.
 */
@SuppressWarnings("serial")
public class NoElementoException extends Exception{

}
