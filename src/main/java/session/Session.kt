/*
 * Two empty classes that session handlers take as their session and owner.
 */
package session

class Session
class SessionOwner
