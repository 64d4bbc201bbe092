package kd.epm.eb.common.shrek.service.interfaces;

/**
 * shrek 维护接口的标记
 */
public interface IShrekVerify {
}
