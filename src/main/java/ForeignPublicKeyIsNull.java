/**
 *This class is used when foreignPublickey is null.
 */
class ForeignPublicKeyIsNull extends Exception{

   public ForeignPublicKeyIsNull(String txt){
        super(txt);
    }

}
