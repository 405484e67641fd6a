/*
 * Declares void profile and address update methods, each ending with a CallbackListener. Most take
 * plain strings, while setModifyPlace, addAddress and editAddress also take ints.
 */
package com.elsadex.xmen.model.service;

import com.elsadex.xmen.common.util.CallbackListener;

public interface ISetInformationService extends IService{


      /**
       * drawsRate is a String here, whereas ICommentService.withdraws takes its drawsRate as an
       * int.
       */
      void setModifyPlace(int status,String userId,String token,String drawsRate,String amount, String json,String callbackUrl, CallbackListener listener);

      void setAddPlace(String userId, String token,String receiveAddressId,String Json, String lon, CallbackListener listener);

      void setDeletePlace(String userId, String receiveAddressId, CallbackListener listener);

      void setModifyPassword(String userId,String newPassword,String oldPassword, CallbackListener listener);

      void setModifyBirth(String status, String birthday, CallbackListener listener);

      void setModifySex(String userId,String sex, CallbackListener listener);

      void setModifyUsername(String userId,String username, CallbackListener listener);

      void setModifyPhoto(String userId,String id, String headLogo, CallbackListener listener);

      void setModifyAliPay(String userId,String aliPay, CallbackListener listener);

      void getModifyPlace(String  receiveBaseId, CallbackListener listener);

      void feedBack(String status, String title, CallbackListener listener);

      /**
       * The region ids provinceId, cityId, distrctId and streetId are ints, like the int codes
       * taken by IPublishService.getAllDistrict and getStreet.
       */
      void addAddress(String recipientType,String deviceId,String recipientId,String tinyId,String address,int provinceId,int cityId,int distrctId,int streetId,String addressDetail,CallbackListener listener);

      /**
       * Takes the same four int region ids as addAddress, in the same order, plus userId, phone,
       * code and postCode strings.
       */
      void editAddress(String userId,String phone,String code,String addressId,String deviceId,String detailAddress,int provinceId,int cityId,int districtId,int streetId,String postCode,CallbackListener listener);
}
