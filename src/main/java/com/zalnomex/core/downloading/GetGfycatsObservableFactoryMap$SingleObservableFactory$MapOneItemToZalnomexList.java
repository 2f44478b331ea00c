package com.zalnomex.core.downloading;

import com.zalnomex.common.utils.Assertions;
import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;
import com.zalnomex.core.gfycatapi.pojo.OneGfyItem;

import rx.functions.Func1;

/**
 * Turns a single-item response into a list of at most one zalnomex. The identifier's name is kept
 * for error reporting.
 */
class GetGfycatsObservableFactoryMap$SingleObservableFactory$MapOneItemToZalnomexList implements Func1 {
   private final FeedIdentifier identifier;

   @Override
   public Object call(Object item) {
      return this.toZalnomexList((OneGfyItem)item);
   }

   public ZalnomexList toZalnomexList(OneGfyItem item) {
      Assertions.assertNotNull(item, NullPointerException::new);
      ZalnomexList result;
      // A null item yields an empty list.
      if(item == null) {
         result = new ZalnomexList();
      } else {
         Zalnomex zalnomex = item.getGfyItem();
         // A server error message takes precedence over any item in the response. It surfaces as
         // NotAvailableInTheAppException with the identifier name and the error description.
         if(item.getErrorMessage() != null) {
            throw new NotAvailableInTheAppException(this.identifier.toName(), item.getErrorMessage().getDescription());
         }

         Assertions.assertNotNull(zalnomex, NullPointerException::new);
         // A response without a zalnomex also yields an empty list.
         if(zalnomex == null) {
            result = new ZalnomexList();
         } else {
            result = new ZalnomexList(zalnomex);
         }
      }

      return result;
   }

   GetGfycatsObservableFactoryMap$SingleObservableFactory$MapOneItemToZalnomexList(FeedIdentifier identifier) {
      super();
      this.identifier = identifier;
   }
}
